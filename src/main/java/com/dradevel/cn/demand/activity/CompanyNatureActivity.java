/*
 * Lets the user pick one or more company types from a grid of toggle buttons and hands the picks
 * back to the caller as one space-separated string. On create it reads any earlier selection from
 * the "name" extra and loads the option list through RegisterCacheUtils under the "companyNature"
 * cache name. It then marks the options matching that earlier selection and only afterwards
 * attaches the grid adapter. Each button flips the state of its shared ButtonState entry, and "完成"
 * gathers every selected entry through getSelectName.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.entity.ButtonState;
import com.dradevel.cn.utils.RegisterCacheUtils;
import com.dradevel.cn.utils.RegisterCacheUtils.OnCallback;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class CompanyNatureActivity extends BaseNewActivity implements
		OnClickListener {

	View backImg;
	TextView titleText;
	TextView rightText;

	private ExpandGridView gridView;

	/**
	 * Replaced wholesale by the loaded list; the adapter draws from it, button clicks change its
	 * entries in place, and getSelectName reads those same entries.
	 */
	private List<ButtonState> datas = new ArrayList<ButtonState>();
	private static final String CACHE_NAME = "companyNature";
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_nature);

		initalTitle();
		initData();
	}

	private void initalTitle() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView) super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView) super.findViewById(R.id.activity_base_right_id);
		titleText.setText("公司性质");
		rightText.setText("完成");
		backImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
		// Space-separated names picked earlier, applied to the list only once it has loaded, in
		// setDataState.
		name=getIntent().getStringExtra("name");
	}

	private void initData() {
		gridView = (ExpandGridView) findViewById(R.id.eg_natrue);
		String url = UrlFactory.companyTypeType;
		RegisterCacheUtils cacheUtils = new RegisterCacheUtils(this, url,
				CACHE_NAME);
		cacheUtils.loadData(new OnCallback() {
			@Override
			public void onSuccess(List<ButtonState> result) {
				datas = result;
				// Marking must happen before the adapter is built so getView already draws the
				// earlier picks in the selected style.
				setDataState(name);
				adapter = new ItemAdatpter(CompanyNatureActivity.this);
				gridView.setAdapter(adapter);
			}
		});
	}

	private ItemAdatpter adapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		case R.id.activity_base_right_id:
			// An empty result means no button is selected, so the screen stays open and shows a
			// toast instead of returning.
			if(!TextUtils.isEmpty(getSelectName())){
				Intent intent = new Intent();
				intent.putExtra("natures", getSelectName());
				setResult(RESULT_OK, intent);
				finish();
			}else{
				showToast("请选择公司性质!");
			}
			break;
		default:
			break;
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

			View view = LayoutInflater.from(context).inflate(
					R.layout.activity_wine_country_item, null);

			final Button btn = (Button) view.findViewById(R.id.btn_content);
			final ButtonState data = datas.get(position);
			btn.setText(data.getContent());
			// State false means unselected (blue text on btn_bg_no); true means selected (white
			// text on btn_bg_sel).
			if (!data.isState()) {
				btn.setTextColor(getResources().getColor(R.color.blue_color));
				btn.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_no));
			} else {
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setBackground(getResources().getDrawable(
						R.drawable.btn_bg_sel));
			}

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the shared entry, so getSelectName sees the change without any redraw
					// of the grid.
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
			return view;
		}

	}

	/**
	 * Concatenates the content of selected entries in list order, each followed by a space, then
	 * trims. For example, A selected, B not and C selected gives "A C " and then "A C". It returns
	 * "" when nothing is selected or the list is empty.
	 */
	public String getSelectName() {
		String name = "";
		for (ButtonState item : datas) {
			if (item.isState()) {
				name = name + item.getContent()+" ";
			}
		}
		name=name.trim();
		return name;
	}

	public void setDataState(String name) {
		if(datas==null){
			return;
		}
		// An empty name or "无" means no earlier pick, so nothing is marked.
		if(TextUtils.isEmpty(name)||"无".equals(name)){
			return;
		}
		// Each token marks the first entry whose content equals it exactly; a token matching no
		// entry is ignored. For example, "A C" gives ["A","C"], which selects A and C.
		String[] arr=name.split(" ");
		for (String n : arr) {
			for(ButtonState b:datas){
				if(n.equals(b.getContent())){
					b.setState(true);
					break;
				}
			}
		}
	}
}
