/*
 * Lets the user pick one or more business-entity options from a server-provided list, plus an
 * optional free-text note, and returns the choice to the caller as one string. onCreate reads the
 * earlier choice from the "name" extra. initData loads the options through RegisterCacheUtils, and
 * its callback replaces datas, re-marks the earlier choice with setDataState, and only then
 * attaches the adapter. Each grid button flips the shared ButtonState flag it shows, and the
 * finish button turns those flags and the note into a string with getSelectName, returned under
 * the "name" extra with RESULT_OK.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.entity.ButtonState;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.RegisterCacheUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class ManageEntityActivity extends BaseNewActivity {
	/**
	 * Starts empty so getSelectName works before the load finishes; the load callback swaps in the
	 * server list, and both the adapter and the finish button read this field.
	 */
	private List<ButtonState> datas = new ArrayList<ButtonState>();
	private ExpandGridView eg_entity;
	private static final String CACHE_NAME = "typeEntity";
	private ItemAdatpter adapter;
	private EditText otherNote;
	/**
	 * Earlier selection passed in by the caller, in the format getSelectName produces; used to
	 * pre-mark options once they are loaded.
	 */
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_entity);
		name = getIntent().getStringExtra("name");
		initTitle();
		initData();
		setListener();
	}

	private void setListener() {
		findViewById(R.id.tv_step).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty result (no option marked and a blank note) keeps the screen open with a
				// prompt instead of returning.
				if (!TextUtils.isEmpty(getSelectName())) {
					KeyBoardUtils.closeKeybord(otherNote,
							ManageEntityActivity.this);
					Intent intent = new Intent();
					intent.putExtra("name", getSelectName());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast("请选择经营实体");
				}
			}
		});
	}

	private void initData() {
		eg_entity = (ExpandGridView) findViewById(R.id.eg_entity);
		otherNote = (EditText) findViewById(R.id.activity_manage_entity_other_note_id);
		String url = UrlFactory.companyTypeEntity;
		RegisterCacheUtils cache = new RegisterCacheUtils(
				ManageEntityActivity.this, url, CACHE_NAME);
		cache.loadData(new RegisterCacheUtils.OnCallback() {

			@Override
			public void onSuccess(List<ButtonState> result) {
				// The earlier choice is re-applied before the adapter is created, so the first
				// getView already draws those options as selected.
				datas = result;
				setDataState(name);
				adapter = new ItemAdatpter(ManageEntityActivity.this);
				eg_entity.setAdapter(adapter);
			}
		});
	}

	private void initTitle() {
		findViewById(R.id.tv_login).setVisibility(View.GONE);
		findViewById(R.id.register_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.register_title)).setText("经营实体");
		((TextView) findViewById(R.id.tv_step)).setText("完成");
		findViewById(R.id.register_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ManageEntityActivity.this.finish();

					}
				});
	}

	/**
	 * Joins the content of every marked option with a trailing space, then appends the trimmed
	 * note prefixed by "其他:"; the final trim drops the last space. Example: options A and B marked
	 * and note " x " give "A B 其他:x"; with only A marked and an empty note the result is "A".
	 */
	public String getSelectName() {
		String name = "";
		for (ButtonState bean : datas) {
			if (bean.isState()) {
				name += bean.getContent() + " ";
			}
		}
		if (otherNote.getText().toString().trim().length() > 0
				&& otherNote.getText().toString().trim() != null) {
			name += "其他:"
					+ otherNote.getText().toString().trim();
		}
		return name.trim();
	}

	public void setDataState(String selectedName) {
		// Nothing is pre-marked when the list is missing, the earlier value is empty, or it is the
		// literal "无".
		if (datas == null || TextUtils.isEmpty(selectedName)
				|| "无".equals(selectedName))
			return;
		// Each space-separated token is matched against option contents, and the first equal
		// option is marked; tokens with no match, such as the "其他:x" part, are skipped. Example:
		// "A B 其他:x" marks A and B.
		String names[] = selectedName.split(" ");
		for (String name : names) {
			for (ButtonState data : datas) {
				if (name.equals(data.getContent())) {
					data.setState(true);
					break;
				}
			}
		}
		// the free-text entry, if any, is all that follows "其他:", which getSelectName appends last
		int otherAt = selectedName.indexOf("其他:");
		if (otherAt >= 0) {
			otherNote.setText(selectedName.substring(otherAt + "其他:".length()));
		}
	}

	class ItemAdatpter extends BaseAdapter {
		private Context context;

		public ItemAdatpter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call instead of reusing convertView, so each button
			// gets its own listener bound to the item at the current position.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.activity_wine_country_item, null);

			final Button btn = (Button) convertView
					.findViewById(R.id.btn_content);
			final ButtonState data = datas.get(position);
			btn.setText(data.getContent());
			if (data.isState()) {
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_sel));
			} else {
				btn.setTextColor(getResources().getColor(R.color.blue_color));
				btn.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_no));
			}
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is flipped on the shared ButtonState itself, so getSelectName sees
					// the change without any copy back; the colours then follow the new value.
					data.setState(!data.isState());
					if (!data.isState()) {
						btn.setTextColor(getResources().getColor(
								R.color.blue_color));
						btn.setBackground(getResources().getDrawable(
								R.drawable.btn_bg_no));
					} else {
						btn.setTextColor(getResources().getColor(R.color.white));
						btn.setBackground(getResources().getDrawable(
								R.drawable.btn_bg_sel));
					}
				}

			});

			return convertView;
		}

	}
}
