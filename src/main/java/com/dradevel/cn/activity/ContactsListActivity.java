/*
 * Lists the current user's friends from the local contacts cache, sorted by index letter then
 * name, with a letter heading above the first friend of each group. initData rebuilds the list and
 * can be reached on the live screen through getInstance. Tapping a row opens DemandInfoActivity
 * with the friend's id as "oid". The header buttons open the phone-contacts screen and the contact
 * search.
 */
package com.dradevel.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.entity.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * My friends, from the local contacts cache, by index letter. A tap opens the friend's profile;
 * the buttons open the phone contacts and the search by mobile number.
 */
public class ContactsListActivity extends BaseNewActivity implements View.OnClickListener {

	/** Set in onCreate and cleared in onDestroy, so callers can refresh a live list. */
	private static ContactsListActivity me;

	private ListView lv_contacts;
	private TextView tv_data_no;
	private List<UserInfo> contactsList = new ArrayList<UserInfo>();
	private ContactsAdapter adapter;

	public static ContactsListActivity getInstance() {
		// Null when no list screen exists.
		return me;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list);
		me = this;

		((TextView) findViewById(R.id.activity_base_title_id)).setText("联系人");
		findViewById(R.id.activity_base_back_id).setOnClickListener(this);
		findViewById(R.id.tv_phone_contacts).setOnClickListener(this);
		findViewById(R.id.tv_search_contact).setOnClickListener(this);
		tv_data_no = (TextView) findViewById(R.id.tv_data_no);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		adapter = new ContactsAdapter();
		lv_contacts.setAdapter(adapter);
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one-to-one onto contactsList since the list has no header views.
				startActivity(new Intent(ContactsListActivity.this, DemandInfoActivity.class)
						.putExtra("oid", contactsList.get(position).getId()));
			}
		});
		initData();
	}

	/** Reloads the list from the contacts cache. */
	public void initData() {
		// The adapter reads this same list, so it is refilled in place instead of being replaced.
		contactsList.clear();
		contactsList.addAll(ContactsProvider.getContactsList(this));
		Collections.sort(contactsList, new Comparator<UserInfo>() {
			@Override
			public int compare(UserInfo lhs, UserInfo rhs) {
				// Null headers and names compare as empty strings and sort first; example: a null
				// header sorts before "A".
				int c = text(lhs.getHeader()).compareTo(text(rhs.getHeader()));
				return c != 0 ? c : text(lhs.getName()).compareTo(text(rhs.getName()));
			}
		});
		adapter.notifyDataSetChanged();
		// The empty-state text shows only when no friends are cached.
		tv_data_no.setVisibility(contactsList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		case R.id.tv_phone_contacts:
			startIntent(PhoneContactsListActivity.class);
			break;
		case R.id.tv_search_contact:
			startIntent(SearchContactActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the reference, so it is cleared only if it
		// still points here.
		if (me == this) {
			me = null;
		}
		super.onDestroy();
	}

	class ContactsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactsList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView, but looks the child views up again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(ContactsListActivity.this).inflate(R.layout.item_contacts_list, parent, false);
			}
			UserInfo user = contactsList.get(position);
			TextView header = (TextView) convertView.findViewById(R.id.tv_header);
			// The index letter shows above the first friend of each letter.
			boolean first = position == 0 || !text(user.getHeader()).equals(text(contactsList.get(position - 1).getHeader()));
			header.setVisibility(first ? View.VISIBLE : View.GONE);
			header.setText(user.getHeader());
			((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getName());
			((TextView) convertView.findViewById(R.id.tv_company)).setText(user.getCname());
			loadImage(user.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_avatar));
			return convertView;
		}
	}
}
