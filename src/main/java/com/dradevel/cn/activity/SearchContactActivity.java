/*
 * Lets the signed-in user look up another user by the text typed into the search field, and shows
 * the single match as a tappable card that opens a detail screen. A text watcher switches the
 * screen between browse and search mode. While text is present the shared button reads "search"
 * and isSearchMode is set, so onClick either calls find or closes the activity. find sends an HTTP
 * GET carrying the cached user's id and key and fills the card views from the first entry of the
 * reply. It then stores the match in searchContact, which the card's click handler reads. Each
 * branch of both response callbacks dismisses the progress dialog that find shows.
 */
package com.dradevel.cn.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.R;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchContactActivity extends BaseNewActivity implements View.OnClickListener{

	private Button bt_back;
	private EditText et_search;
	private RelativeLayout rl_search_icon;
	private ImageView iv_search_cancel;
	private RelativeLayout rl_contact;
	//联系人信息
	private ImageView iv_avatar;
	private TextView tv_name,tv_company;
	private ImageView iv_sex,iv_is_vip;
	private TextView tv_score;
	private RatingBar rb_star;
	private TextView tv_deal_count;
	
	/**
	 * Signed-in user read from the object cache under the "userInfo" key; its id and key go into
	 * every search request.
	 */
	private UserInfo currentUserInfo;
	/**
	 * Last successful match. It is set only after the card views are filled, and the card only
	 * becomes visible after that, so a tap on the card always refers to the result it shows.
	 */
	private UserInfo searchContact;
	private InputMethodManager inputMethodManager;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;
	private ProgressDialog dialog;
	
	/**
	 * True while the search field holds at least one character; decides whether bt_back searches
	 * or closes the screen.
	 */
	private boolean isSearchMode;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contact);

		currentUserInfo =  (UserInfo)DoCacheUtil.get(this).getAsObject("userInfo");
		
		initView();
		initData();
		//延迟打开输入法
		new Thread(){
			public void run() {
				try {
					sleep(500);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							et_search.setFocusable(true);
							et_search.setFocusableInTouchMode(true);
							et_search.requestFocus();
							InputMethodManager inputManager = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(et_search, 0);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();		
	}
	
	private void initView(){
		bt_back = (Button) findViewById(R.id.bt_back);
		et_search = (EditText) findViewById(R.id.et_search);
		rl_search_icon = (RelativeLayout) findViewById(R.id.rl_search_icon);
		iv_search_cancel = (ImageView) findViewById(R.id.iv_search_cancel);
		
		rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_company = (TextView) findViewById(R.id.tv_company);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		iv_is_vip = (ImageView) findViewById(R.id.iv_is_vip);
		tv_score = (TextView) findViewById(R.id.tv_score);
		rb_star = (RatingBar) findViewById(R.id.rb_star);
		tv_deal_count = (TextView) findViewById(R.id.tv_deal_count);
		
		imageLoader = ImageLoader.getInstance();
		// The default head drawable stands in while loading, for an empty URI and on failure;
		// RGB_565 stores 2 bytes per pixel without alpha, half of ARGB_8888.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
	}
	
	private void initData(){
		// The result card stays hidden until a search succeeds.
		rl_contact.setVisibility(View.GONE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		bt_back.setOnClickListener(this);
		iv_search_cancel.setOnClickListener(this);
		rl_contact.setOnClickListener(this);
		//监听 搜索框
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit. An empty field resets to browse mode, relabels the button as
				// cancel and hides any old result card.
				if(s.length() > 0){
					//有内容
					rl_search_icon.setVisibility(View.GONE);
					iv_search_cancel.setVisibility(View.VISIBLE);
					bt_back.setText("搜索");
					isSearchMode = true;
				}else{
					//无内容
					rl_search_icon.setVisibility(View.VISIBLE);
					iv_search_cancel.setVisibility(View.GONE);
					rl_contact.setVisibility(View.GONE);
					bt_back.setText("取消");
					isSearchMode = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The dialog cannot be cancelled by the user, so the request callbacks in find are the
		// only place it gets dismissed.
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("请稍后");
		dialog.setCancelable(false);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_cancel:
			//清空输入
			et_search.getText().clear();
			hideSoftKeyboard();
			rl_contact.setVisibility(View.GONE);
			break;
		case R.id.bt_back:
			if(isSearchMode){
				//搜索联系人
				String mobile = et_search.getText().toString().trim();
				find(currentUserInfo.getId(), currentUserInfo.getKey(), mobile);
			}else{
				finish();
			}
			break;
		case R.id.rl_contact:
			//跳转 联系人详情
			startActivity(new Intent(SearchContactActivity.this,DemandInfoActivity.class).putExtra("oid", searchContact.getId()));
			break;
		
		}
	}
	
	/**
	 * Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, or when no
	 * view has focus, since hiding needs the focused view's window token.
	 */
	void hideSoftKeyboard(){
		if(SearchContactActivity.this.getWindow().getAttributes().softInputMode!=
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			if(SearchContactActivity.this.getCurrentFocus()!=null)
				inputMethodManager.hideSoftInputFromWindow(SearchContactActivity.this.getCurrentFocus().getWindowToken(),
				        InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	//搜索联系人
	private void find(String id, String key,String mobile){
		// The blocking dialog is shown before the request starts and stays up until a callback
		// below dismisses it.
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlFactory.FRIEND_FIND;
        String encodedMobile;
        try {
        	// Encoding keeps characters such as spaces, '&' or '+' from breaking the query string;
        	// for example "138 0000" becomes "138+0000". UTF-8 is a charset every Java platform
        	// must support, so the raw-text fallback is not expected to run.
        	encodedMobile = URLEncoder.encode(mobile, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	encodedMobile = mobile;
        }
        // The response handler is created on the UI thread, so the library delivers its callbacks
        // there and they can update views directly.
        client.get(url +"?id="+id+"&key="+key+"&mobile="+encodedMobile, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					// Code "0" means a match was found, "99" hands control to RemoteLoginUtil, and
					// any other code shows the server's msg text.
					if(json.getString("code").equals("0")){
						//successful
						UserInfo searchContact = new UserInfo();
						// Only the first entry is used. An empty data array or a missing field
						// throws JSONException, which ends in the parse-error toast; the card and
						// the field keep the previous result.
						JSONObject object = json.getJSONArray("data").getJSONObject(0);
						searchContact.setId(object.getString("id"));
						searchContact.setAvatar(object.getString("avatar"));
						searchContact.setName(object.getString("name"));
						searchContact.setSex(object.getString("sex"));
						searchContact.setCname(object.getString("cname"));
						searchContact.setDeal_num(object.getString("deal_num"));
						searchContact.setVip(object.getString("vip"));
						searchContact.setScore(object.getString("score"));
						
						tv_name.setText(searchContact.getName());
						tv_company.setText(searchContact.getCname());
						// Only the exact value "男" (male) gets the man icon; any other value,
						// including an empty one, gets the woman icon.
						if(searchContact.getSex().equals("男")){
							iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.man));
						}else{
							iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.demand_sex_woman));
						}
						// The badge is hidden for anything but "1", so a VIP badge from an earlier
						// result does not linger.
						if(searchContact.getVip().equals("1")){
							iv_is_vip.setVisibility(View.VISIBLE);
						}else{
							iv_is_vip.setVisibility(View.GONE);
						}
						imageLoader.displayImage(searchContact.getAvatar(), iv_avatar,displayImageOptions);
						// The rating bar and the score label both show the same converted float.
						float score = DemandUtils.setScore(searchContact.getScore());
						rb_star.setRating(score);
						tv_score.setText(score+"");
						tv_deal_count.setText("成交 "+searchContact.getDeal_num()+" 笔");
						
						// The field is assigned only after every view has been filled, so a
						// JSONException partway through leaves the card tied to the earlier
						// result.
						SearchContactActivity.this.searchContact = searchContact;
						rl_contact.setVisibility(View.VISIBLE);
						dialog.dismiss();
					}else if(json.getString("code").equals("99")){
						dialog.dismiss();
						new RemoteLoginUtil().remoteLoginToDo(SearchContactActivity.this);
					}else{
						dialog.dismiss();
						Toast.makeText(SearchContactActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(SearchContactActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Toast.makeText(SearchContactActivity.this, R.string.app_network_faild, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
