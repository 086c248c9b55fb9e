/*
 * Shows the phone's contacts in a sectioned, searchable list and lets the user invite a contact by
 * SMS or add them as a friend. The adapter keeps two lists: contactsList, the list given to
 * ArrayAdapter and the one rows and counts read, and copyContactsList, a separate list holding the
 * same entries, which the filter searches and restores from. getView picks each row's layout and
 * button action from the entry's numeric status: 0 invites by SMS, 1 adds a friend, 2 shows the
 * contact as already added. Adding posts the current user's id and key to the server; on success
 * it marks the row added and updates the friend cache, the local contact and stranger stores and
 * the open contacts screen.
 */
package com.dradevel.cn.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.easemob.util.HanziToPinyin;
import com.dradevel.cn.ConstantsValues;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.ContactsListActivity;
import com.dradevel.cn.activity.PhoneContactsListActivity;
import com.dradevel.cn.db.ContactsDao;
import com.dradevel.cn.db.StrangersDao;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneContactListAdapter extends ArrayAdapter<UserInfo> implements SectionIndexer {
	/**
	 * Held as an Activity because rows start activities for a result; the constructor casts the
	 * given Context, so it must be an Activity.
	 */
	private Activity context;
	private List<UserInfo> contactsList;
	/**
	 * Filled once in the constructor with the same entries as contactsList and never cleared by
	 * the filter, so an empty search can bring back every contact.
	 */
	private List<UserInfo> copyContactsList;
	private MyFilter myFilter; // 过滤器
	private int res;
	private LayoutInflater layoutInflater;
	/**
	 * section index -> first position of that section
	 */
	private SparseIntArray positionOfSection;
	/**
	 * position -> section index
	 */
	private SparseIntArray sectionOfPosition;
	private List<String> sections;
	private DisplayImageOptions displayImageOptions;
	private ImageLoader imageLoader;
	private ProgressDialog dialog;
	/**
	 * Taken from AppConfig at construction; its id and key go with each add-friend request.
	 */
	private UserInfo currentUser;

	public PhoneContactListAdapter(Context context, int resource,
			List<UserInfo> objects) {
		super(context, resource, objects);
		this.context = (Activity) context;
		res = resource;
		contactsList = objects;
		currentUser = AppConfig.userInfo;
		copyContactsList = new ArrayList<UserInfo>();
		copyContactsList.addAll(objects);

		layoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// The default head image is shown while loading, for an empty URI and on failure; RGB_565
		// stores two bytes per pixel instead of the four of ARGB_8888.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// One non-cancelable dialog is reused for every add request, so each handled response must
		// dismiss it or it stays on screen.
		dialog = new ProgressDialog(context);
		dialog.setTitle("添加好友");
		dialog.setMessage("请稍后...");
		dialog.setCancelable(false);
	}

	private static class ViewHolder {
		TextView tv_header;
		TextView tv_name;
		ImageView iv_avatar;
		RelativeLayout rl_is_milu_user;
		TextView tv_milu_name;
		RelativeLayout rl_not_milu_user;
		TextView tv_phone_number;
		Button bt_to_do;
		TextView tv_has_add;
		RelativeLayout rl_item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(res, null);
			holder.tv_header = (TextView) convertView
					.findViewById(R.id.tv_header);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.rl_is_milu_user = (RelativeLayout) convertView
					.findViewById(R.id.rl_is_milu_user);
			holder.tv_milu_name = (TextView) convertView
					.findViewById(R.id.tv_milu_name);
			holder.rl_not_milu_user = (RelativeLayout) convertView
					.findViewById(R.id.rl_not_milu_user);
			holder.tv_phone_number = (TextView) convertView
					.findViewById(R.id.tv_phone_number);
			holder.bt_to_do = (Button) convertView.findViewById(R.id.bt_to_do);
			holder.tv_has_add = (TextView) convertView
					.findViewById(R.id.tv_has_add);
			holder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserInfo user = contactsList.get(position);
		String header = user.getHeader();

		// show the letter header only on the first item of each section
		if (position == 0 || header != null
				&& !header.equals(getItem(position - 1).getHeader())) {
			// An empty header hides the label even at a section start. Example: headers A, A, B
			// show the label on rows 0 and 2 only; a null header past row 0 also hides it.
			if ("".equals(header)) {
				holder.tv_header.setVisibility(View.GONE);
			} else {
				holder.tv_header.setVisibility(View.VISIBLE);
				holder.tv_header.setText(header);
			}
		} else {
			holder.tv_header.setVisibility(View.GONE);
		}
		// Status must be numeric text, since parseInt throws otherwise; 0 shows the non-member
		// block with the phone number, any other value the member block.
		if (Integer.parseInt(user.getStatus()) == 0) {
			holder.rl_is_milu_user.setVisibility(View.GONE);
			holder.rl_not_milu_user.setVisibility(View.VISIBLE);
		} else {
			holder.rl_is_milu_user.setVisibility(View.VISIBLE);
			holder.rl_not_milu_user.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(user.getAvatar())) {
			imageLoader.displayImage(user.getAvatar(), holder.iv_avatar,
					displayImageOptions);
		}
		holder.tv_name.setText(user.getInPhoneName());
		holder.tv_milu_name.setText(user.getName());
		holder.tv_phone_number.setText(user.getMobile());
		holder.bt_to_do.setText(user.getMessage());
		// Status 2 hides the action button and shows the added label, so no button listener is set
		// for that row.
		if (Integer.parseInt(user.getStatus()) == 2) {
			holder.bt_to_do.setVisibility(View.GONE);
			holder.tv_has_add.setVisibility(View.VISIBLE);
		} else {
			holder.bt_to_do.setVisibility(View.VISIBLE);
			holder.tv_has_add.setVisibility(View.GONE);
			holder.bt_to_do.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The status is read again at tap time rather than bind time, so a change made
					// after the row was drawn takes effect on the next tap.
					switch (Integer.parseInt(user.getStatus())) {
					case 0:
						// 邀请好友
						Intent intent_sendsms = new Intent(
								Intent.ACTION_VIEW);
						// Opens the messaging app on the contact's number with the share text
						// prefilled as the message body.
						intent_sendsms.setType("vnd.android-dir/mms-sms");
						intent_sendsms.setData(Uri.parse("smsto:/"
								+ user.getMobile()));
						intent_sendsms.putExtra("sms_body",
								ConstantsValues.ShareMsgContent);
						context.startActivity(intent_sendsms);
						break;

					// Status 1 sends an add request for this row's id; position is passed so the
					// reply can mark this row.
					case 1:
						// 加好友
						addfriend(currentUser.getId(),
								currentUser.getKey(),
								contactsList.get(position).getId(), position);
						break;
					default:
						break;
					}
				}
			});
		}

		holder.rl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows with status "0" ignore taps; others open the contact's info page for a
				// result and record the tapped position in the activity's static selectedPosition.
				if (!contactsList.get(position).getStatus().equals("0")) {
					context.startActivityForResult(new Intent(context,
							DemandInfoActivity.class).putExtra("oid",
							contactsList.get(position).getId()), 0);
					PhoneContactsListActivity.selectedPosition = position;
				}
			}
		});
		return convertView;
	}

	@Override
	public UserInfo getItem(int position) {
		// Reads through ArrayAdapter, which was given contactsList, so after filtering it returns
		// the filtered rows.
		return super.getItem(position);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// A-Z sections
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		// Both maps are rebuilt on each call. Row 0 always sits in the search section "搜"; from
		// row 1 on, a header that differs from the last section opens a new one, so the list must
		// already be grouped by header or a letter repeats. Example: rows 1–3 with headers A, A, B
		// give sections 搜, A, B, positionOfSection {0:0, 1:1, 2:3} and sectionOfPosition {0:0,
		// 1:1, 2:1, 3:2}.
		int count = getCount();
		sections = new ArrayList<String>();
		sections.add("搜");
		positionOfSection.put(0, 0);
		sectionOfPosition.put(0, 0);
		for (int i = 1; i < count; i++) {

			String letter = getItem(i).getHeader();
			int section = sections.size() - 1;
			if (sections.get(section) != null && !sections.get(section).equals(letter)) {
				sections.add(letter);
				section++;
				positionOfSection.put(section, i);
			}
			sectionOfPosition.put(i, section);
		}
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public Filter getFilter() {
		// Created once and bound to copyContactsList, the full list, so every search covers all rows.
		if (myFilter == null) {
			myFilter = new MyFilter(copyContactsList);
		}
		return myFilter;
	}

	/**
	 * contacts list - filter
	 * 
	 */
	private class MyFilter extends Filter {

		List<UserInfo> mOriginalList = null;

		public MyFilter(List<UserInfo> myList) {
			this.mOriginalList = myList;
		}

		@Override
		protected synchronized FilterResults performFiltering(
				CharSequence prefix) {
			FilterResults results = new FilterResults();

			// Only reached if a null list was passed in; an empty list then makes every non-empty
			// search return no rows.
			if (mOriginalList == null) {
				mOriginalList = new ArrayList<UserInfo>();
			}

			// A null or empty query returns the full copy itself, which brings back every contact.
			if (prefix == null || prefix.length() == 0) {
				results.values = copyContactsList;
				results.count = copyContactsList.size();
			} else {
				String prefixString = prefix.toString();
				final int count = mOriginalList.size();
				final ArrayList<UserInfo> newValues = new ArrayList<UserInfo>();

				for (int i = 0; i < count; i++) {
					final UserInfo user = mOriginalList.get(i);
					final String user_name = user.getInPhoneName();
					// strip surrounding spaces and '-'
					String phone_number = user.getMobile().trim().replace("-", "");
					// A contact matches when the query appears anywhere in the phone-book name or
					// in the cleaned number.
					if (user_name.contains(prefixString)
							|| phone_number.contains(prefixString)) {
						newValues.add(user);
					} else {
						final String[] words = user_name.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case the name starts with
						// space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
								newValues.add(user);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread; contactsList is emptied and refilled in place, so the
			// ArrayAdapter built on it sees the new rows.
			contactsList.clear();
			contactsList.addAll((List<UserInfo>) results.values);

			// A non-empty result notifies a change; an empty one invalidates the adapter.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	private void addfriend(String user_id, String key,String friend_id,
			final int position) {
		// Shown before the request is sent; the response callbacks close it.
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		// Posts the current user's id and key with the friend's id as form fields to the
		// add-friend URL.
		String url = UrlFactory.FRIEND_ADD;
		RequestParams params = new RequestParams();
		params.put("id", user_id);
		params.put("key", key);
		params.put("friend_id", friend_id);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject jObject = new JSONObject(result);
					// Code "0" is success, "99" hands off to RemoteLoginUtil, and any other code
					// shows the server's msg text.
					if (jObject.getString("code").equals("0")) {
						// Builds the new contact from the server's data object; getString throws
						// JSONException if any listed field is missing, which lands in the catch
						// below.
						UserInfo addUserInfo = new UserInfo();
						JSONObject userData = jObject.getJSONObject("data");
						addUserInfo.setId(userData.getString("id"));
						addUserInfo.setAvatar(userData.getString("avatar"));
						addUserInfo.setName(userData.getString("name"));
						addUserInfo.setSex(userData.getString("sex"));
						addUserInfo.setCname(userData.getString("cname"));
						addUserInfo.setDeal_num(userData.getString("deal_num"));
						addUserInfo.setVip(userData.getString("vip"));
						addUserInfo.setScore(userData.getString("score"));
						String name = "";
						if (!TextUtils.isEmpty(addUserInfo.getName())) {
							name = addUserInfo.getName();
						}
						// The header is "#" for an empty name or one starting with a digit;
						// otherwise it is the uppercased first letter of the pinyin of the name's
						// first character, and "#" again if that letter is not A–Z.
						if (name.length() == 0 || Character.isDigit(name.charAt(0))) {
							addUserInfo.setHeader("#");
						} else {
							String letter = HanziToPinyin.getInstance()
									.get(name.substring(0, 1)).get(0).target
									.substring(0, 1).toUpperCase();
							addUserInfo.setHeader(letter);
							letter = addUserInfo.getHeader().toLowerCase();
							char matchRes = letter.charAt(0);
							if (matchRes < 'a' || matchRes > 'z') {
								addUserInfo.setHeader("#");
							}
						}
						// The status is set before notifying, so the row redraws with the "added"
						// label. The full copy holds the same row, so it keeps the new status too.
						contactsList.get(position).setStatus("2");
						PhoneContactListAdapter.this.notifyDataSetChanged();
						// After the row update the new friend goes into the in-memory cache and
						// the contact store, is removed from the strangers store, and the contacts
						// screen reloads if one is open.
						ContactsProvider.addCacheFriend(addUserInfo);
						ContactsDao contactsDao = new ContactsDao(context);
						contactsDao.saveContact(addUserInfo);
						StrangersDao strangersDao = new StrangersDao(context);
						strangersDao.deleteStranger(addUserInfo.getId());
						if (ContactsListActivity.getInstance() != null) {
							ContactsListActivity.getInstance().initData();
						}
						dialog.dismiss();
						Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT )
								.show();
					} else if (jObject.getString("code").equals("99")) {
						dialog.dismiss();
						RemoteLoginUtil remoteLoginUtil = new RemoteLoginUtil();
						remoteLoginUtil.remoteLoginToDo(context);
					} else {
						dialog.dismiss();
						Toast.makeText(context, jObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(context, "json解析异常", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A network failure only closes the dialog and shows a message; the row keeps its
				// status, so the add button can be tapped again.
				dialog.dismiss();
				Toast.makeText(context, R.string.app_network_faild,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
