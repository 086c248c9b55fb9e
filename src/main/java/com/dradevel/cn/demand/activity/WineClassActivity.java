/*
 * Lets the user pick product categories from a list loaded through RegisterCacheUtils, plus
 * optional free text, and returns them to the caller as one string in the "name" extra. The
 * incoming "name" is parsed by setDataState into the shared ButtonState list. The adapter,
 * setButtonState and getSelectName all read and write that same list. The last entry acts as an
 * exclusive "无" option: selecting it clears every other entry and locks the free-text field.
 * getSelectName builds the string in the format that setDataState parses back.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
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

public class WineClassActivity extends BaseNewActivity implements View.OnClickListener {

	
	/**
	 * Cache key passed to RegisterCacheUtils together with the list URL.
	 */
	private static final String CACHE_NAME="typeWineClass";
	private ExpandGridView eg_class;
	private List<ButtonState> datas = new ArrayList<ButtonState>();
	private String name;
	private ItemAdatpter adapter;
	/**
	 * Set by setDataState when the incoming selection is exactly "无"; it tells the load callback
	 * to run initWuView.
	 */
	private boolean isWu=false;
	private EditText other_class;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wine_class);
		name = getIntent().getStringExtra("name");
		initTitle();
		initData();
		setListener();
	}
	
	private void setListener(){
		findViewById(R.id.tv_step).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With at least one entry or free text chosen, the keyboard is closed and the
				// joined string goes back with RESULT_OK. Otherwise the screen stays open with a
				// toast.
				if(!TextUtils.isEmpty(getSelectName())){
					KeyBoardUtils.closeKeybord(other_class,WineClassActivity.this);
					Intent intent = new Intent();
					intent.putExtra("name", getSelectName());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					showToast("请选择产品类别");
				}
			}
		});
	}

	private void initData() {
		eg_class = (ExpandGridView) findViewById(R.id.eg_class);
		other_class = (EditText) findViewById(R.id.other_class);
		String url = UrlFactory.companyTypeBusiness;
		RegisterCacheUtils utils=new RegisterCacheUtils(this, url, CACHE_NAME);
		utils.loadData(new RegisterCacheUtils.OnCallback() {
			@Override
			public void onSuccess(List<ButtonState> result) {
				// The incoming selection is marked in datas before the adapter is created, so the
				// first draw already shows it.
				datas=result;
				setDataState(name);
				adapter = new ItemAdatpter(WineClassActivity.this);
				eg_class.setAdapter(adapter);
				if(isWu){
					// The 10 ms delay gives the grid time to attach its child views before
					// initWuView reads them.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							initWuView(); 
						}
					}, 10);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void initWuView(){
		// getChildAt returns null for an index outside the attached children, for example -1 when
		// fewer than two exist, and the null check covers that.
		View view = eg_class.getChildAt(eg_class.getChildCount()-2);
		if(view!=null){
			Button btn=(Button) view.findViewById(R.id.btn_content);
			btn.setClickable(false);
			btn.setTextColor(getResources().getColor(R.color.deep_gray_color));
			btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no));
			btn.setAlpha(0.5f);
		}
	} 

	private void initTitle() {
		findViewById(R.id.tv_login).setVisibility(View.GONE);
		findViewById(R.id.register_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.register_title)).setText("产品类别");
		((TextView)findViewById(R.id.tv_step)).setText("完成"); 
		findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	/**
	 * Inverse of getSelectName. For "A B 其他:x y", the tokens A and B each mark the first entry
	 * with that exact content. The tokens "其他:x" and "y" match nothing unless an entry has that
	 * text, and other_class receives "x y".
	 */
	public void setDataState(String names){
		if(datas==null) return;
		if(!TextUtils.isEmpty(names)){
			if("无".equals(names.trim())){
				isWu=true;
				// The last entry is the "无" option, so marking it alone reproduces a none
				// selection.
				datas.get(datas.size()-1).setState(true);
			}else{
				String[] tokens = names.split(" ");
				for (String token : tokens) {
					for (ButtonState data : datas) {
						if (token.equals(data.getContent())) {
							data.setState(true);
							break;
						}
					}
				}
				// The free text is all that follows the "其他:" prefix, spaces included, because
				// getSelectName always appends it last.
				int other_at=names.indexOf("其他:");
				if(other_at>=0){
					other_class.setText(names.substring(other_at+"其他:".length()));
				}
			}
		}
	}
	
	
	/**
	 * Joins selected contents in list order with single spaces, then appends 其他: and the trimmed
	 * free text. For example, A and C selected with free text " x " gives "A C 其他:x". Nothing
	 * chosen gives an empty string.
	 */
	public String getSelectName(){
		String name="";
		for (ButtonState data : datas) {
			if(data.isState()){
				name=name+data.getContent()+" ";
			}
		}
		if(!TextUtils.isEmpty(other_class.getText().toString().trim()))
			name=name+"其他:"+other_class.getText().toString().trim();
		
		return name.trim();
	}
	
	/**
	 * A fresh view is inflated for every position, so each redraw rebuilds button styles from the
	 * ButtonState values alone.
	 */
	class ItemAdatpter extends BaseAdapter {
		private Context context;
		public ItemAdatpter(Context context) {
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
		
		@SuppressLint({"ViewHolder", "InflateParams", "NewApi"})
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			View view = LayoutInflater.from(context).inflate(R.layout.activity_wine_country_item, null);
			final Button btn = (Button) view.findViewById(R.id.btn_content);
			final ButtonState data=datas.get(position);
			btn.setText(data.getContent());
			if(!data.isState()){
				btn.setTextColor(getResources().getColor(R.color.blue_color));
				btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no));
			}else{
				btn.setTextColor(getResources().getColor(R.color.white));
				btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_sel));
			}
			// For the last position: when selected, the exclusive none mode is reapplied; when not
			// selected, it is disabled while any other entry is selected.
			if((position+1)==datas.size()&&data.isState()) setButtonState(data.isState());
			if((position+1)==datas.size()&&!data.isState()){
				if(isOtherButtonSel()){
					btn.setEnabled(false);
					btn.setTextColor(getResources().getColor(R.color.deep_gray_color));
					btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no));
				}else{
					btn.setEnabled(true);
					btn.setTextColor(getResources().getColor(R.color.blue_color));
					btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no));
				}
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The shared ButtonState is flipped first, so the styling below and
					// getSelectName see the new value.
					data.setState(!data.isState()); 
					//"无"的按钮
					if((position+1)==datas.size()){
						setButtonState(data.isState());
					}else{
						//改变背景
						if(!data.isState()){
							btn.setTextColor(getResources().getColor(R.color.blue_color));
							btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no));
						}else{
							btn.setTextColor(getResources().getColor(R.color.white));
							btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_sel));
						}
						
						// The redraw updates the "无" button's enabled state from isOtherButtonSel.
						adapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}
	
	/**
	 * Checks every entry except the last; with an empty or single-entry list the loop never runs
	 * and the result is false.
	 */
	public boolean isOtherButtonSel(){
		boolean selected=false;
		for (int i = 0; i < datas.size()-1; i++) {
			ButtonState data=datas.get(i);
			if(data.isState()){
				selected=true;
				break;
			}
		}
		return selected;
	}
	
	@SuppressLint("NewApi")
	public void setButtonState(boolean ok) {
		if (ok) {
			for (int i = 0; i < datas.size(); i++) {
				if (i + 1 != datas.size()) {
					datas.get(i).setState(false);
				} else {
					datas.get(i).setState(true);
				}
			}
			for (int i = 0; i < eg_class.getChildCount(); i++) {
				View view = eg_class.getChildAt(i);
				Button btn=(Button) view.findViewById(R.id.btn_content);
				if(i+1!= eg_class.getChildCount()){
					btn.setClickable(false);
					btn.setTextColor(getResources().getColor(R.color.deep_gray_color));
					btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no));
					btn.setAlpha(0.5f);
				}else{
					btn.setTextColor(getResources().getColor(R.color.white));
					btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_sel));
				}
			}
			other_class.setText("");
			// TYPE_NULL keeps the soft keyboard from editing the field until the false branch
			// restores TYPE_CLASS_TEXT.
			other_class.setInputType(InputType.TYPE_NULL);
		} else {
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).setState(false);
			}
			for (int i = 0; i < eg_class.getChildCount(); i++) {
				View view = eg_class.getChildAt(i);
				Button btn=(Button) view.findViewById(R.id.btn_content);
				if(i+1!= eg_class.getChildCount()){
					btn.setClickable(true);
					btn.setAlpha(1);
					btn.setTextColor(getResources().getColor(R.color.blue_color));
					btn.setBackgroundResource(R.drawable.btn_bg_no);
				}else{
					btn.setTextColor(getResources().getColor(R.color.blue_color));
					btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no));
				}
			}
			other_class.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
}
