/*
 * Lets the user pick one or more wine-producing countries from a server-supplied list and returns
 * them to the caller as one space-separated string in the result extra "name". The list comes
 * through RegisterCacheUtils. Once it arrives, setDataState marks the entries named in the
 * incoming "name" extra, and ItemAdatpter draws one toggle button per entry in the grid. The last
 * list entry is exclusive: selecting it clears every other entry, greys the other buttons and
 * blocks the free-text field, and selecting any other entry disables it. getSelectName builds the
 * returned string from the shared datas list plus the free-text field.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 *选择酒品产国的界面
 */
public class WineCountryActivity extends BaseNewActivity{
	private ExpandGridView eg_country;
	private EditText other_country;
	/**
	 * Shared by the adapter, the selection methods and getSelectName. It is replaced wholesale by
	 * the loaded list, and its last entry is the one handled exclusively.
	 */
	private List<ButtonState> datas = new ArrayList<ButtonState>();
	private ItemAdatpter adapter;
	private String name;//酒品产国的名称name
	/**
	 * Set by setDataState when the incoming name is exactly "无"; it tells the load callback to run
	 * initWuView after the grid is filled.
	 */
	private boolean isWu = false;
	private static final String CACHE_NAME = "typeWineCountry";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wine_country);
		// Read before initData because the load callback uses it to restore the earlier selection.
		name=getIntent().getStringExtra("name");
		initTitle();
		initData();		
		setListener();
	}

	
	private void setListener() {
		findViewById(R.id.tv_step).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty result, with no entry selected and a blank free-text field, keeps the
				// screen open with a toast instead of returning.
				if(!TextUtils.isEmpty(getSelectName())){
					KeyBoardUtils.closeKeybord(other_country, WineCountryActivity.this);
					Intent intent=new Intent();
					intent.putExtra("name", getSelectName());
					setResult(Activity.RESULT_OK,intent);
					finish();
				}else{
					showToast("请选择酒品产国");
				}
			}
		});
	}


	private void initData() {
		other_country=(EditText) findViewById(R.id.other_country);
		eg_country=(ExpandGridView) findViewById(R.id.eg_country);
		String url  = UrlFactory.companyTypeCountry;
		RegisterCacheUtils cache = new RegisterCacheUtils(this, url, CACHE_NAME);
		cache.loadData(new RegisterCacheUtils.OnCallback() {
			
			@Override
			public void onSuccess(List<ButtonState> list) {
				// setDataState must run before the adapter is created so the first drawing already
				// shows the restored selection.
				datas = list;
				setDataState(name);
				adapter=new ItemAdatpter(WineCountryActivity.this);
				eg_country.setAdapter(adapter);
				if(isWu){
					// Posted with a short delay so the grid has a chance to create its child
					// views; initWuView does nothing if the child it needs is still missing.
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
	public void initWuView() {//给无按钮设置点击的效果
		// Targets the second-to-last visible child. With six children shown that is child 4, the
		// entry just before the exclusive last one.
		View v=eg_country.getChildAt(eg_country.getChildCount()-2);
		if(v!=null){
			Button btn=(Button) v.findViewById(R.id.btn_content);
			btn.setClickable(false);
		    btn.setTextColor(getResources().getColor(R.color.deep_gray_color));
			btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no)); 
			btn.setAlpha(0.5f);	
		}
	}
	
	@SuppressLint("NewApi") 
	public void initotherView() {//给其他按钮设置点击的效果
		// Greys the last visible child and makes it unclickable, leaving its selection state in
		// datas unchanged.
		View v=eg_country.getChildAt(eg_country.getChildCount()-1);
		if(v!=null){
			Button btn=(Button) v.findViewById(R.id.btn_content);
			btn.setClickable(false);
		    btn.setTextColor(getResources().getColor(R.color.deep_gray_color));
			btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no)); 
		}
	}
	
	private void initTitle() {
		findViewById(R.id.tv_login).setVisibility(View.GONE);
		findViewById(R.id.register_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.register_title)).setText("酒品产国");
		((TextView)findViewById(R.id.tv_step)).setText("完成");
		findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 获取选中的位置的名称
	 */
	public String getSelectName(){
		// Selected entries are joined in list order with a space, and the trimmed free text is
		// appended after "其他:". With entries A and C selected and the field holding " X ", the
		// result is "A C 其他:X".
		String name="";
		for(ButtonState button:datas){
			if(button.isState()){
				name+=button.getContent()+" ";
			}
		}
		if(!TextUtils.isEmpty(other_country.getText().toString().trim())){
			name+="其他:"+other_country.getText().toString().trim();
		}
		// Removes the trailing space left when no free text follows the selected entries.
		name = name.trim();
		return name;
	}
	
	/**
	 * Draws one button per datas entry, with adapter positions mapping directly to datas indexes.
	 */
	class ItemAdatpter extends BaseAdapter{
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

		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" }) 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, so convertView is ignored and each button's
			// style is set here from the entry's state.
			View view = LayoutInflater.from(context).inflate(R.layout.activity_wine_country_item, null);
			final Button btn = (Button) view.findViewById(R.id.btn_content);
			final ButtonState data = datas.get(position);//选择的类型
			btn.setText(data.getContent());
			if(!data.isState()){
				btn.setTextColor(getResources().getColor(R.color.blue_color));
			    btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no)); 
			}else{
				btn.setTextColor(getResources().getColor(R.color.white));
			    btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_sel)); 
			}			
			// A selected last entry re-applies the exclusive mode, which resets the other entries
			// in datas and greys the views already in the grid.
			if(position+1==datas.size()&&data.isState()){//判断当选择其他按钮时的样式显示
				setButtonState(true);
			}
			// An unselected last entry is disabled while any other entry is selected, so the
			// exclusive choice cannot be combined with others.
			if(position+1==datas.size()&&!data.isState()){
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
					// The entry's state is flipped first, and every branch below styles the button
					// from the new state.
					data.setState(!data.isState());
					if(position+1==datas.size()){
						setButtonState(data.isState());//设置其他按钮时对其他按钮的操作
					}else{
						if(!data.isState()){
							btn.setTextColor(getResources().getColor(R.color.blue_color));
						    btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no));   
						}else{
							btn.setTextColor(getResources().getColor(R.color.white));
						    btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_sel)); 
						}		
						// Redraws the grid so the last button's enabled state follows whether any
						// other entry is now selected.
						adapter.notifyDataSetChanged();
					}	
				}
			});							
		    return view;	
		}		
	}
	
	/**
	 * @param isOther 其他按钮是否被选中
	 */
	
	@SuppressLint("NewApi") 
	public void setButtonState(boolean isOther){
		// Called with true, only the last entry stays selected; the other visible buttons are
		// greyed, made unclickable and half transparent, and the free-text field is cleared and
		// made non-editable. Called with false, every entry including the last is cleared, and all
		// buttons and the text field become usable again.
		if(isOther){//其他按钮被点击时
			for(int i=0;i<datas.size();i++){
				if(i+1!=datas.size()){
					datas.get(i).setState(false);
				}else{
					datas.get(i).setState(true);//遍历选中其他按钮
				}
			}
			for(int i=0;i<eg_country.getChildCount();i++){
				View v=eg_country.getChildAt(i);
				Button btn=(Button) v.findViewById(R.id.btn_content);
				// Grid children are matched to entries by position, so the last child is styled as
				// the exclusive entry.
				if(i+1!=eg_country.getChildCount()){
					btn.setClickable(false);
				    btn.setTextColor(getResources().getColor(R.color.deep_gray_color));
				    btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no)); 
					btn.setAlpha(0.5f);
				}else{
					btn.setTextColor(getResources().getColor(R.color.white));
				    btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_sel)); 
				}
			}
			other_country.setText("");
			other_country.setInputType(InputType.TYPE_NULL);
		}else{		
			for(int i=0;i<datas.size();i++){
				datas.get(i).setState(false);
			}
			for(int i=0;i<eg_country.getChildCount();i++){
				View v=eg_country.getChildAt(i);
				Button btn=(Button) v.findViewById(R.id.btn_content);
				if(i+1!=eg_country.getChildCount()){
					btn.setClickable(true);
					btn.setAlpha(1.0f);
					btn.setTextColor(getResources().getColor(R.color.blue_color));
					btn.setBackgroundResource(R.drawable.btn_bg_no);
				}else{
					btn.setTextColor(getResources().getColor(R.color.blue_color));
				    btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_no));   
				}
			}
			other_country.setInputType(InputType.TYPE_CLASS_TEXT);	
		}		
	}
	 
	/**
	 * 重置已经存在的按钮值的状态
	 */
	
	public void setDataState(String name){
		// Does nothing for a null list or an empty name.
		if(datas!=null&&!TextUtils.isEmpty(name)){
			if(!"无".equals(name.trim())){//判断进来时是否为无按钮
				// Tokens are split on single spaces, matching how getSelectName joins them. For "A
				// B 其他:C", A and B are marked if present, and the "其他:C" token matches nothing
				// unless an entry has that exact text.
				String[] tokens=name.split(" ");
				for(String token:tokens){
					for(ButtonState item:datas){
						if(token.equals(item.getContent())){
							item.setState(true);
							break;
						}
					}
				}
				// The typed text is all that follows the "其他:" prefix, spaces included, because
				// getSelectName always appends it last.
				int otherAt=name.indexOf("其他:");
				if(otherAt>=0){
					other_country.setText(name.substring(otherAt+"其他:".length()));//获取其他字符后面的值					
				}
			}else{
				// The value "无" selects only the last entry and flags the grid for initWuView.
				isWu = true;
				datas.get(datas.size()-1).setState(true);
			}					
		}				
	}
	
	/**
	 * 判断除其他按钮外是否存在去选中的按钮
	 */
	
	public boolean isOtherButtonSel(){
		boolean isOtherButtonSel = false;
		// Stops before the last entry, so only the non-exclusive entries are checked; an empty or
		// one-entry list gives false.
		for(int i=0;i<datas.size()-1;i++){
			ButtonState button = datas.get(i);
			if(button.isState()){
				isOtherButtonSel = true;
				break;
			}
		}
		return isOtherButtonSel;
	}

	
}
