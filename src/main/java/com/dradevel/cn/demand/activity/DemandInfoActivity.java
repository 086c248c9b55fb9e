/*
 * Shows another user's profile, identified by the "oid" intent extra, and lets the viewer rate
 * them, message them, share the profile and add or remove them as a friend. onCreate runs a fixed
 * setup chain, and loadData then fetches the user detail into otherInfo, which handleData renders,
 * including the comment list through ItemAdatpter. The friend button calls addfriend or, through a
 * confirm dialog, deleteContact; both update the local contact and stranger stores and
 * ContactsProvider caches, and report the new state to the caller through setResult. A submitted
 * rating is posted by addComment, which calls loadData again so the shown score and comments
 * refresh.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavazo.circledimageview.CircledImageView;
import com.easemob.util.HanziToPinyin;
import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.CustomDialogOne;
import com.dradevel.cn.CustomDialogOne.OnConfirmLisenter;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.activity.ChatActivity;
import com.dradevel.cn.activity.ContactsListActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.db.ContactsDao;
import com.dradevel.cn.db.DBAdapter;
import com.dradevel.cn.db.StrangersDao;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.entity.AppMsgEntity;
import com.dradevel.cn.entity.CommentInfo;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.ApplicationUtils;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.SharePop;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most handlers depend on otherInfo, which stays null until the first successful detail response,
 * so taps made before that either do nothing or go to the login screen.
 */
public class DemandInfoActivity extends BaseNewActivity implements OnClickListener {
	private UserInfo currentUserInfo;
	private PopupWindow mPopup;
	private String user_id;
	private ImageLoader imageLoader;
	private TextView tv_add_friend;
	/**
	 * Blocks repeat taps on the friend button while an add or delete request is running. Both
	 * success and failure handlers of addfriend and deleteContact, and the delete dialog's 取消,
	 * set it back to true, so a finished request always frees the button.
	 */
	private boolean clickAble = true;
	/**
	 * Set only by loadData on a response with code 0 and replaced on each reload, so a friend
	 * state stored by setFriendState is overwritten by the server value the next time data loads.
	 */
	private UserInfo otherInfo;
	private DoCacheUtil utils;
	private ListView lv_dataList;
	private TextView tv_data_no;
	/**
	 * Cleared when a comment is submitted and set back in addComment's onFinish, which runs after
	 * both success and failure, so a second tap on confirm is ignored while a post is pending.
	 */
	private boolean isCompleteComent = true; // 当前评论是否完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_demand_info);
		// Static handle to the live screen, cleared again in onDestroy.
		me = this;
		// May be null when nobody is logged in; sendMsg reads the cache again before using it.
		currentUserInfo = (UserInfo) DoCacheUtil.get(this).getAsObject("userInfo");
		// The order matters: initParams supplies user_id and utils, initView finds the views that
		// initData, loadData's callbacks and setListener use.
		initParams();
		initTitle();
		initView();
		initData();
		loadData();
		setListener();
	}
	private ScrollView scrollviews;
	
	private LinearLayout ll_friend;
	private LinearLayout ll_content;
	
	private void initView(){
		ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
		scrollviews = (ScrollView) findViewById(R.id.activity_demand_info_scrollview_id);
		
		scrollviews.smoothScrollTo(0, 20);
		lv_dataList = (ListView) findViewById(R.id.lv_dataList);
		tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
		tv_data_no = (TextView)findViewById(R.id.tv_data_no);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}
	private void setListener(){
		findViewById(R.id.btn_assess).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UserUtils utils = new UserUtils(DemandInfoActivity.this);
				if(utils.checkLogin()){
				   // Rating is allowed only when the server marked the pair with can = "1"; before
				   // the detail arrives otherInfo is null and the toast is shown instead.
				   if(otherInfo!=null && "1".equals(otherInfo.getCan()))
				  		initPopup(v);
				   else
					  showToast("交易后方可评价");
				}else{
					toLogin();
				}
			}
		});
		
		findViewById(R.id.others_wine_parent).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an oid there is no user to show wine details for, so the tap is ignored.
				if (!TextUtils.isEmpty(user_id)) {
					// 初始化拥酒详情页面
					Intent intent = new Intent(DemandInfoActivity.this, WineOthersDetailActivity.class);
					intent.putExtra("oid", user_id);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.common_head_right_btn1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						shareContent(view);
					}
				});
		tv_add_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserUtils utils = new UserUtils(DemandInfoActivity.this);
				// A logged-in user is also sent to login while otherInfo is still null, because
				// the add or delete path needs the loaded friend state.
				if(!utils.checkLogin() || otherInfo == null){
					startIntent(LoginActivity.class);
				}else{
					if(clickAble){
						clickAble = false;
						String id = utils.getId();
						String key = utils.getKey();
						// Only "0" means not a friend; any other value, including null, opens the
						// delete confirmation instead of adding.
						if("0".equals(otherInfo.getFriend()))
							addfriend(id, key, user_id);
						else
							initDeleteDialog(otherInfo.getName());
					}
				}
			}
		});
		findViewById(R.id.tv_send_msg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserUtils utils = new UserUtils(DemandInfoActivity.this);
				if(utils.checkLogin()){
					sendMsg(user_id);
				}else{
					startIntent(LoginActivity.class);
				}
			}
		});
		
	}

	protected void shareContent(View view) {
		// Sharing needs a non-empty share_url; otherwise the button does nothing. The message is
		// typed 3 and vip becomes true only for the string "1".
		if (otherInfo != null && !TextUtils.isEmpty(otherInfo.getShare_url())) {
			AppMsgEntity msg = new AppMsgEntity();
			msg.setMsg_type(3);
			msg.setId(otherInfo.getId());
			msg.setAvatar(otherInfo.getAvatar());
			msg.setName(otherInfo.getName());
			msg.setSex(otherInfo.getSex());
			if("1".equals(otherInfo.getVip())){
				msg.setVip(true);
			}else{
				msg.setVip(false);
			}
			msg.setcName(otherInfo.getCname());
			new SharePop(this, view, msg,otherInfo.getCname() ,otherInfo.getName(), otherInfo.getShare_url(),
					otherInfo.getAvatar());
		}
	}

	private void initTitle() {
		((TextView) findViewById(R.id.common_head_title)).setText("个人资料");
		findViewById(R.id.common_head_right_btn2).setVisibility(View.GONE);
		findViewById(R.id.common_head_right_btn1).setVisibility(View.VISIBLE);
		findViewById(R.id.common_head_back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When ApplicationUtils.is_adv is set, back goes to HomeActivity instead of only
				// closing this screen; onBackPressed does the same.
				if (ApplicationUtils.is_adv) {
					toHome();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (ApplicationUtils.is_adv) {
			toHome();
		} else {
			finish();
		}
	}

	private void toHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	private void initParams() {
		user_id = getIntent().getStringExtra("oid");
		imageLoader = ImageLoaderUtil.getImageLoader();
		// Sets the placeholder shown by the shared loader while avatars download.
		ImageLoaderUtil.setLoadindImage(R.drawable.ic_launcher);
		utils = DoCacheUtil.get(this);
	}

	/**
	 * 查看自己的资料时隐藏好友操作
	 */
	private void initData() {
		String id = new UserUtils(this).getId();
		// Own profile: the friend row is hidden because adding or deleting oneself has no meaning.
		// A null user_id simply leaves the row visible.
		if(id.equals(user_id)){
			ll_friend.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 评价dialog
	 * @param v
	 */
	public void initPopup(View v) {
		// The cached user is read again, so a logout since the screen opened sends the user to
		// login instead of showing the popup.
		UserInfo info =(UserInfo) utils.getAsObject("userInfo");
		if(info == null){
			startIntent(LoginActivity.class);
		}else{
			// The popup and its listeners are built once and reused, so the rating and text typed
			// earlier are still there when it opens again.
			if (mPopup == null) {
				View popup = getLayoutInflater().inflate(R.layout.popup_demand_comment, null);
				int w = (int) getResources().getDimension(R.dimen.space_522);
				int h = (int) getResources().getDimension(R.dimen.space_400);
				mPopup = new PopupWindow(popup, w, h, true);
				mPopup.setTouchable(true);
				mPopup.setOutsideTouchable(true);
				// A background drawable is set so that touches outside the popup can dismiss it.
				mPopup.setBackgroundDrawable(new BitmapDrawable());
				mPopup.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						// Every dismissal, by cancel, outside touch or a successful post, removes
						// the dimming added when the popup opened.
						backgroundAlpha(1f);

					}
				});
				final RatingBar bar = (RatingBar) popup.findViewById(R.id.iv_user_grade);
				Button confirm = (Button) popup.findViewById(R.id.comment_confirm);
				final EditText commentEdit = (EditText) popup.findViewById(R.id.comment_content);
				final TextView scoreText = (TextView) popup.findViewById(R.id.comment_score);
				// 监听ratingbar,然后设置分数
				bar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						// Shows the rating after DemandUtils.setScore converts it, the same
						// conversion used for the profile score in handleData.
						float score = DemandUtils.setScore(rating + "");
						scoreText.setText(score + "");
					}
				});
				
				confirm.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String content = commentEdit.getText().toString().trim();
						 // The rating is floored before checking and sending, so 3.5 stars is sent
						 // as "3" and 0.5 stars becomes 0 and is rejected.
						 int score = (int) Math.floor(bar.getRating());  
						if(TextUtils.isEmpty(content)){
							showToast("评价内容不能为空");
						}else if(score == 0){
							showToast("评分不能为0");
						}else{
							if(isCompleteComent){
								isCompleteComent = false;
								addComment(score+"",content,mPopup);
							}
						}
					}
				});
				
				popup.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(commentEdit!=null){
							// Tapping the popup's own background hides the soft keyboard opened by
							// the comment field.
							KeyBoardUtils.closeKeybords(commentEdit, DemandInfoActivity.this);
						}
					}
				});
				Button cancel = (Button) popup.findViewById(R.id.comment_cancel);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopup.dismiss();
					}
				});

			}
			// Toggles: a second call while the popup is showing closes it and restores full
			// opacity.
			if (mPopup.isShowing()) {
				mPopup.dismiss();
				backgroundAlpha(1f);
			} else {
				mPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
				backgroundAlpha(0.5f);
			}
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Lowering the window alpha, to 0.5 while the popup is open, dims the whole activity
		// behind it.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	/**
	 * 获取用户详情
	 */
	public void loadData() {
		final UserUtils utils = new UserUtils(this);
		Map<String, Object> params = new HashMap<String, Object>();
		// Logged-out viewers send only oid, so the server answers without viewer-specific fields
		// such as friend or can.
		if (utils.checkLogin()) {
			params.put("id", utils.getId());
			params.put("key", utils.getKey());
		}
		params.put("oid", user_id);
		String url = UrlFactory.formatUrl(UrlFactory.USER_DETAIL, params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				Log.i("msg", result);
				// Code 99 is checked first through ParserUtils and handed to RemoteLoginUtil; any
				// other code is parsed again to choose between rendering and hiding the content.
				int code = ParserUtils.getCode(result);
				if (code == 99) {
					RemoteLoginUtil util = new RemoteLoginUtil();
					util.remoteLoginToDo(DemandInfoActivity.this);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						int errorCode = object.getInt("code");
						switch (errorCode) {
						// 此时的解析可以使用gson来解析，也可以使用fastjson来解析
						case 0:
							// 用户详情
							otherInfo = JSON.parseObject(object.getJSONObject("data").toString(), UserInfo.class);
							if(otherInfo!= null)
								handleData(otherInfo);
							break;
						default:
							// A non-zero code hides the whole content area rather than showing
							// partial data.
							ll_content.setVisibility(View.GONE);
							break;
						}
					} catch (JSONException e) {
						// A malformed body is only logged, which leaves the screen as it was.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				 // A network failure also hides the content, with no retry.
				 ll_content.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * 添加评论
	 * 然后刷新
	 */
	private void addComment(String score,String content ,final PopupWindow mPopup){
		// A logged-in user is needed because the post carries id and key; c_uid is the profile
		// being rated.
		UserInfo info =(UserInfo) utils.getAsObject("userInfo");
		if(info == null){
			startIntent(LoginActivity.class);
		}else{
			String url = UrlFactory.commentAdd();
			RequestParams params = new RequestParams();
			params.put("id", info.getId());
			params.put("key", info.getKey());
			params.put("c_uid", user_id);
			params.put("score", score);
			params.put("content", content);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String result = new String(responseBody); 
					Log.i("msg",result);
					try {
						JSONObject object = new JSONObject(result);
						 int errorCode = object.getInt("code");
						String message = object.getString("msg");
						switch (errorCode) {
						// 此时的解析可以使用gson来解析，也可以使用fastjson来解析
						case 0:
							mPopup.dismiss();  //评论成功，关闭当前dialog
							// The server already accepted the comment here; the text of the dialog
							// depends only on whether otherInfo is loaded.
							if(otherInfo!=null)
								initConfirmDiaLog("评价成功");
							else
								initConfirmDiaLog("评论出错");
							// Reloading the detail brings the new comment and the recalculated
							// score into the list and the rating bars.
							loadData();  //刷新评论
							break;
						case 99:  //用户remote_key失效，重新登陆
							RemoteLoginUtil util = new RemoteLoginUtil();
							util.remoteLoginToDo(DemandInfoActivity.this);
							break;
						default:
							showToast(message);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("数据解析出错");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showToast("网络出错");
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after onSuccess or onFailure, so the submit guard is released whatever
					// the outcome.
					isCompleteComent = true; //评论完成
				}
			});
		}
		
	}
	/**
	 * 显示用户详情
	 */
	public void handleData(final UserInfo info) {
		CircledImageView iconImg = (CircledImageView) findViewById(R.id.iv_user_icon);
		iconImg.setOval(true);
		imageLoader.displayImage(info.getAvatar(), iconImg);
		// Avatar taps are handled by the activity's own onClick, which opens the full-screen
		// image.
		iconImg.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_user_name)).setText(info.getName());
		
		((TextView) findViewById(R.id.iv_user_dealnum)).setText("成交"+info.getDeal_num()+"笔");
		
		// The same converted score feeds the header rating and text here, and the inner rating
		// below when the raw score is non-null.
		float score = DemandUtils.setScore(info.getScore());
		((RatingBar) findViewById(R.id.iv_user_grade)).setRating(score);
		((TextView) findViewById(R.id.iv_user_score)).setText(score+"");
		// Only the exact string "男" selects the male icon; any other value, including null, shows
		// the female icon.
		if ("男".equals(info.getSex())) {
			((ImageView) findViewById(R.id.iv_user_sex)).setImageResource(R.drawable.man);
		} else {
			((ImageView) findViewById(R.id.iv_user_sex)).setImageResource(R.drawable.woman);
		}
		if ("1".equals(info.getVip())) {
			findViewById(R.id.iv_user_v).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_user_v).setVisibility(View.GONE);
		}
		// 设置公司名称
		if(info.getCname()!=null){
			((TextView) findViewById(R.id.iv_compant_name)).setText(info.getCname());
		}
		// 设置公司属性，产区国家
		if(info.getCposition()!=null){
			((TextView) findViewById(R.id.iv_company_position)).setText(jsonArrayToStr(info.getCposition()));
		}
		if(info.getCtype()!=null){
			((TextView) findViewById(R.id.iv_company_nature)).setText(jsonArrayToStr(info.getCtype()));
		}
		if(info.getCountry()!=null){
			((TextView) findViewById(R.id.iv_produce_country)).setText(jsonArrayToStr(info.getCountry()));
		}
		if(info.getCategory()!=null){
			((TextView) findViewById(R.id.iv_business_category)).setText(jsonArrayToStr(info.getCategory()));
		}
		if(info.getCentity()!=null){
			((TextView) findViewById(R.id.iv_entity)).setText(jsonArrayToStr(info.getCentity()));
		}
		if (info.getScore() != null) {
			((TextView) findViewById(R.id.iv_innner_user_score)).setText(score + "");
			((RatingBar) findViewById(R.id.iv_innner_user_grade)).setRating(score);
		}
		if (info.getDeal_num() != null) {
			((TextView) findViewById(R.id.iv_user_dealnum)).setText("成交"+info.getDeal_num()+"笔");
		}
		if(info.getMilu()!=null){
			((TextView) findViewById(R.id.milu_number)).setText(info.getMilu());
		}
		String provinceName = null;
		String cityName = null;
		// Province and city ids are strings turned into integers for the DBAdapter lookups, so an
		// id that is not a number throws here.
		if(info.getProvince_id()!=null)
			provinceName = DBAdapter.createDBAdapter(this).getProviceName(
					Integer.valueOf(info.getProvince_id()));
		if(info.getCity_id()!=null)
			cityName = DBAdapter.createDBAdapter(this).getCityName(
					Integer.valueOf(info.getCity_id()));
		StringBuffer sb = new StringBuffer();
		if(provinceName != null)
			sb.append(provinceName);
		// The city is appended only when it differs from the province. For example, province "A"
		// with city "B" gives "A·B", city "A" gives just "A", and a null province with city "B"
		// gives "·B".
		if(cityName != null && !cityName.equals(provinceName)){
			sb.append("·"+cityName);
		}
		((TextView)findViewById(R.id.user_location)).setText(sb.toString());
		
		//设置评价列表
		if(!CollectionUtils.isEmpty(info.getComment())){
			lv_dataList.setAdapter(new ItemAdatpter(this, info.getComment()));
			lv_dataList.setVisibility(View.VISIBLE);
			tv_data_no.setVisibility(View.GONE);
		}else{
			lv_dataList.setVisibility(View.GONE);
			tv_data_no.setVisibility(View.VISIBLE);
		}
		// 判断是否为好友
		if ("1".equals(otherInfo.getFriend())) {
			tv_add_friend.setText("删除好友");
		} else {
			tv_add_friend.setText("添加好友");
		}
	}
	/**
	 * 系统提示
	 */
	public void initConfirmDiaLog(String title){
		CustomDialogOne.Builder builder = new CustomDialogOne.Builder(this);
		// The dialog cannot be cancelled by back or an outside touch; only its 确定 button closes
		// it.
		builder.setContent(title).setCancelable(false).setOnConfirmLisenter("确定", new OnConfirmLisenter() {
			
			@Override
			public void onClick(CustomDialogOne dialog, View v) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		}).create().show();
	}
	
	/**
	 * 添加好友成功之后显示
	 */
	public void initaddSuccessDiaLog(String name){
		CustomDialogOne.Builder builder = new CustomDialogOne.Builder(this);
		builder.setContent("您已经加"+name+"为好友,您可在通讯录里进行查找").setContentCenter(false).setCancelable(false).setOnConfirmLisenter("确定", new OnConfirmLisenter() {
			
			@Override
			public void onClick(CustomDialogOne dialog, View v) {
				if(dialog != null){
					// The button text, stored state and activity result change only when 确定 is
					// tapped, not when the add request succeeds.
					tv_add_friend.setText("删除好友");
					setFriendState("1");
					// The isFriend extra tells the caller the new friend state.
					setResult(RESULT_OK, new Intent().putExtra("isFriend", true));
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}
		}).create().show();
		
	}
	
	
	/**
	 * 把JSONArray转化成字符串
	 * @param type
	 * @return
	 */
	public String jsonArrayToStr(String type) {
		String result = "";
		try {
			// Parses a JSON array string, strips the ohter_flag resource text from each element
			// and joins them with "·". For example, ["a","b"] gives "a·b", and [] gives "". If the
			// string is not a valid array, the constructor throws and "" is returned.
			JSONArray arr = new JSONArray(type);
			for (int i = 0; i < arr.length(); i++) {
				String str = arr.get(i).toString();
				String flag = getResources().getString(R.string.ohter_flag);
				if (str.contains(flag)) {
					str = str.replace(flag, "");
				}
				result += (str + "·");
			}
			if(arr.length()>0){
				// Drops the separator added after the last element; the guard keeps an empty
				// result from being cut.
				result = result.substring(0,result.length()-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 此时可以直接发送消息
	 */
	private void sendMsg(String user_id) {
		// 跳转到发送聊天界面的 activity
		Intent intent = new Intent(this, ChatActivity.class);
		// The chat id is the current user's hx_pre prefix followed by the other user's id. The user
		// is read again here, as he may have signed in after this screen opened.
		currentUserInfo = (UserInfo) DoCacheUtil.get(this).getAsObject("userInfo");
		intent.putExtra("userId", currentUserInfo.getHx_pre() + user_id);
		// Started for a result so that a friend change made in the chat comes back through
		// onActivityResult.
		startActivityForResult(intent, TOCHAT);
	}
	/**
	 * Request code for the chat screen; only this code is handled in onActivityResult.
	 */
	private static final int TOCHAT = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result carrying data updates the button; the same state is passed on to this
		// screen's own caller.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case TOCHAT:
				if(data!=null){
					if(data.getBooleanExtra("isFriend", false)){
						tv_add_friend.setText("删除好友");
						setFriendState("1");
						setResult(RESULT_OK, new Intent().putExtra("isFriend", true));
					}else{
						tv_add_friend.setText("添加好友");
						setFriendState("0");
						setResult(RESULT_OK, new Intent().putExtra("isFriend", false));
					}
				}
			}
		}
	}

	/**
	 * 删除联系人
	 * 
	 * @param login_uid
	 * @param key
	 * @param friend_id
	 */
	private void deleteContact(final String login_uid, final String key, final String friend_id) {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlFactory.FRIEND_DEL;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", login_uid);
		params.put("key", key);
		params.put("friend_id", friend_id);
		// The delete call is a GET, so id, key and friend_id are put into the query string by
		// formatUrl.
		url = UrlFactory.formatUrl(url, params);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				clickAble = true;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The code is read with getString, so a numeric 0 from the server still
					// compares equal to "0".
					if (jsonObject.getString("code").equals("0")) {
						// 进行添加陌生人到数据库
						new StrangersDao(DemandInfoActivity.this).saveStranger(otherInfo);
						ContactsProvider.addCacheStranger(otherInfo);
						// 同时把联系人从通讯录中删除
						new ContactsDao(DemandInfoActivity.this).deleteContact(friend_id);
						ContactsProvider.deleteCacheFriend(friend_id);
						// getInstance returns a value only while the contacts list screen exists;
						// that screen is reloaded so it no longer shows the removed friend.
						if (ContactsListActivity.getInstance() != null)
							ContactsListActivity.getInstance().initData();
						tv_add_friend.setText("添加好友");
						setFriendState("0");
						setResult(RESULT_OK, new Intent().putExtra("isFriend", false));
						// otherInfo is non-null here, because the delete path can only be reached
						// after the detail loaded.
						initConfirmDiaLog("您已成功删除好友"+otherInfo.getName());
					} else if (jsonObject.getString("code").equals("99")) {
						RemoteLoginUtil util = new RemoteLoginUtil();
						util.remoteLoginToDo(DemandInfoActivity.this);
					} else {
						Toast.makeText(DemandInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				clickAble = true;
				Toast.makeText(DemandInfoActivity.this, R.string.app_network_faild, Toast.LENGTH_SHORT).show();
			}

		});

	}

	protected void initDeleteDialog(final String name) {
		// The dialog is not cancellable, so one of its two buttons always runs; the cancel path
		// gives back clickAble, and the delete path leaves it to deleteContact's handlers.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// The confirm listener is wired to the button labelled "取消" and only dismisses; the cancel
		// listener, labelled "确定", is the one that deletes the friend.
		builder.setContent("确认删除好友" + name + "吗,他不在你的通讯录中显示").setContentCenter(false).setCancelable(false)
				.setOnConfirmLisenter("取消", new CustomDialog.OnConfirmLisenter() {

					@Override
					public void onClick(CustomDialog dialog, View v) {
						clickAble = true;
						dialog.dismiss();
					}
				}).setOnCancelLisenter("确定", new CustomDialog.OnCancelLisenter() {

					@Override
					public void onClick(CustomDialog dialog, View v) {
						if(dialog!=null){
							UserUtils utils = new UserUtils(DemandInfoActivity.this);
							dialog.dismiss();
							// The dialog is dismissed before the request starts; the friend
							// removed is the viewed user_id field, not the name shown.
							deleteContact(utils.getId(), utils.getKey(), user_id);
						}
					}
				}).create().show();
	}

	/**
	 * 添加联系人
	 * 
	 * @param user_id
	 * @param key
	 * @param friend_id
	 */
	@SuppressLint("DefaultLocale")
	private void addfriend(final String user_id, final String key, String friend_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", user_id);
		params.put("key", key);
		params.put("friend_id", friend_id);

		String url = UrlFactory.FRIEND_ADD;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				clickAble = true;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String status = jsonObject.getString("code");
					if (status.equals("0")) {
						UserInfo userInfo = new UserInfo();
						JSONObject object = jsonObject.getJSONObject("data");
						userInfo.setId(object.getString("id"));
						userInfo.setAvatar(object.getString("avatar"));
						userInfo.setName(object.getString("name"));
						userInfo.setSex(object.getString("sex"));
						userInfo.setCname(object.getString("cname"));
						userInfo.setDeal_num(object.getString("deal_num"));
						userInfo.setVip(object.getString("vip"));
						userInfo.setScore(object.getString("score"));
						// The header letter groups contacts. An empty name or one starting with a
						// digit gets "#"; otherwise the first character's pinyin initial is
						// uppercased, for example "W", and any initial outside a to z falls back
						// to "#".
						String headerName = "";
						if (!TextUtils.isEmpty(userInfo.getName()))
							headerName = userInfo.getName();

						if (headerName.isEmpty() || Character.isDigit(headerName.charAt(0))) {
							userInfo.setHeader("#");
						} else {
							userInfo.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target
									.substring(0, 1).toUpperCase());
							char header = userInfo.getHeader().toLowerCase().charAt(0);
							if (header < 'a' || header > 'z') {
								userInfo.setHeader("#");
							}

						}
						// 进行把好友添加到缓存中，同时添加到数据库中，
						ContactsProvider.addCacheFriend(userInfo);
						new ContactsDao(DemandInfoActivity.this).saveContact(userInfo);
						// 同时把陌生人也从数据库中删除
						new StrangersDao(DemandInfoActivity.this).deleteStranger(userInfo.getId());
						if (ContactsListActivity.getInstance() != null)
							ContactsListActivity.getInstance().initData();
						if(otherInfo!=null)
							initaddSuccessDiaLog(otherInfo.getName());
						
					} else if (status.equals("99")) {
						RemoteLoginUtil util = new RemoteLoginUtil();
						util.remoteLoginToDo(DemandInfoActivity.this);
					} else {
						Toast.makeText(DemandInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failure only frees the button; no message is shown and the friend state is
				// unchanged.
				clickAble = true;
			}
		});
	}

	public void setFriendState(String state) {
		// Before the detail loads there is nothing to update, so the call is ignored.
		if (otherInfo != null)
			otherInfo.setFriend(state);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.iv_user_icon:
			if(otherInfo!=null && otherInfo.getAvatar()!=null){
				Intent intent = new Intent(this, FullScreenOneImageActivity.class);
				// The avatar's on-screen position and size are passed along with the image url to
				// FullScreenOneImageActivity.
				int[] positions = new int[2];
				ImageView imageView = (ImageView) view;
				imageView.getLocationOnScreen(positions);
				intent.putExtra("locationX", positions[0]);
				intent.putExtra("locationY", positions[1]);
				intent.putExtra("width", imageView.getWidth());
				intent.putExtra("height", imageView.getHeight());
				intent.putExtra("url", otherInfo.getAvatar());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 内部类：评论显示
	 * 
	 */
	class ItemAdatpter extends BaseAdapter {

		private List<CommentInfo> datas;
		private Context context;

		public ItemAdatpter(Context context, List<CommentInfo> commentList) {
			this.context = context;
			this.datas = commentList;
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

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and their views are cached in a ViewHolder tag; recycled
			// rows reuse those lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_demand_info_item, null);
				holder.iv_user_grade = (RatingBar) convertView.findViewById(R.id.iv_user_grade);
				holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
				holder.iv_user_score = (TextView) convertView.findViewById(R.id.iv_user_score);
				holder.iv_creat_time = (TextView) convertView.findViewById(R.id.create_time);
				holder.commenter_avater = (ImageView) convertView.findViewById(R.id.commenter_avater);
				holder.commenter_vip = (ImageView) convertView.findViewById(R.id.commenter_vip);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// 设置分数
			float score = DemandUtils.setScore(datas.get(position).getScore());
			holder.iv_user_grade.setRating(score);

			holder.iv_user_score.setText(score + "");
			// 设置评论时间
			holder.iv_creat_time.setText(datas.get(position).getCreate_time());
			// 设置评价人头像
			loadImage(datas.get(position).getUser_info().getAvatar(), holder.commenter_avater);
			// 设置评价内容
			holder.comment_content.setText(datas.get(position).getContent());
			// The VIP badge shows only for the exact string "1".
			if ("1".equals(datas.get(position).getUser_info().getVip())) {
				holder.commenter_vip.setVisibility(View.VISIBLE);
			} else {
				holder.commenter_vip.setVisibility(View.GONE);
			}
			// The listener is set again on every bind, so a recycled row opens the commenter at
			// its current position. This starts a new profile screen for that commenter.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemandInfoActivity.this, DemandInfoActivity.class);
					intent.putExtra("oid", datas.get(position).getUser_id());
					startActivity(intent);

				}
			});

			return convertView;
		}

		public class ViewHolder {
			private RatingBar iv_user_grade;
			private TextView comment_content;
			private TextView iv_user_score;
			private TextView iv_creat_time;
			private ImageView commenter_avater;
			private ImageView commenter_vip;
		}
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static DemandInfoActivity me;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		me =  null;
	}
	public void toLogin() {
		startIntent(LoginActivity.class);
	}
}
