/*
 * Shows the logged-in user's profile, links to the account screens and a feedback popup. onStart
 * calls initPersonInfo, which sets widget visibility from the login state and, when logged in,
 * fetches the user info; handleData then stores it through saveInfoLoaction and fills the widgets.
 * onClick routes each row either to an activity, to LoginActivity when a login is required and
 * missing, or to the feedback popup, which posts to UrlFactory.USER_FEEDBACK and shows a
 * confirmation dialog on success. A static instance lets other screens reach the public dot
 * toggles and must be null-checked.
 */
package com.dradevel.cn.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradevel.cn.CustomDialogOne;
import com.dradevel.cn.CustomDialogOne.OnConfirmLisenter;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseFragment;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.demand.activity.AboutActivity;
import com.dradevel.cn.demand.activity.MyActionActivity;
import com.dradevel.cn.demand.activity.MyAssessActivity;
import com.dradevel.cn.demand.activity.MyFavoritesActivity;
import com.dradevel.cn.demand.activity.PerDetailActivity;
import com.dradevel.cn.demand.activity.SetActivity;
import com.dradevel.cn.demand.activity.WineStyleActivity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.ApplicationUtils;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements OnClickListener {
	private LinearLayout perDetails;
	private RelativeLayout set, winStyle, favorites, action, assess, about,
			opinion;
	private View view;
	private ImageView iv_head, iv_sex, iv_vip;
	private TextView tv_username, tv_winname;
	private TextView iv_user_score;
	private TextView milu_number;
	private TextView please_login_text;
	private RatingBar scorebar;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private PopupWindow mPopup;
	/**
	 * Assigned in onActivityCreated, not onCreateView, and cleared in onDestroy, so getInstance
	 * returns null before the host activity is created and after destruction.
	 */
	private static MineFragment me;
	private ImageView iv_huodong_dot, iv_pingjia_dot;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mine_fragment, null);
		initImageloader();
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		me = this;
	}
	
	@Override
	public void onDestroy() {
		me = null;
		super.onDestroy();
	}

	public static MineFragment getInstance() {
		return me;
	}

	/**
	 * INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift when it
	 * is toggled.
	 */
	public void huodongDot(boolean isShow) {
		if (isShow) {
			iv_huodong_dot.setVisibility(View.VISIBLE);
		} else {
			iv_huodong_dot.setVisibility(View.INVISIBLE);
		}
	}

	public void pingjiaDot(boolean isShow) {
		if (isShow) {
			iv_pingjia_dot.setVisibility(View.VISIBLE);
		} else {
			iv_pingjia_dot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Must run before any user info arrives, since handleData uses imageLoader to show the avatar.
	 */
	private void initImageloader() {
		imageLoader = ImageLoaderUtil.getImageLoader();
		ImageLoaderUtil.setLoadindImage(R.drawable.demand_img);
		options = ImageLoaderUtil.getDisplayImageOptions();
	}

	/**
	 * Every row registers this fragment as its listener, so all row clicks arrive in the one
	 * onClick switch by view id.
	 */
	private void initData() {
		perDetails = (LinearLayout) view.findViewById(R.id.person);
		set = (RelativeLayout) view.findViewById(R.id.set);
		winStyle = (RelativeLayout) view.findViewById(R.id.winStyle);
		favorites = (RelativeLayout) view.findViewById(R.id.favorites);
		action = (RelativeLayout) view.findViewById(R.id.action);
		assess = (RelativeLayout) view.findViewById(R.id.assess);
		about = (RelativeLayout) view.findViewById(R.id.about);
		opinion = (RelativeLayout) view.findViewById(R.id.opinion);

		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		iv_vip = (ImageView) view.findViewById(R.id.iv_vip);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_winname = (TextView) view.findViewById(R.id.tv_winname);
		iv_user_score = (TextView) view.findViewById(R.id.iv_user_score);
		scorebar = (RatingBar) view.findViewById(R.id.iv_user_grade);
		please_login_text = (TextView) view
				.findViewById(R.id.please_login_text);

		milu_number = (TextView) view.findViewById(R.id.milu_number);
		iv_huodong_dot = (ImageView) view.findViewById(R.id.iv_huodong_dot);
		iv_pingjia_dot = (ImageView) view.findViewById(R.id.iv_pingjia_dot);
		perDetails.setOnClickListener(this);
		set.setOnClickListener(this);
		winStyle.setOnClickListener(this);
		favorites.setOnClickListener(this);
		action.setOnClickListener(this);
		assess.setOnClickListener(this);
		about.setOnClickListener(this);
		opinion.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		initPersonInfo();
	}

	/**
	 * Runs on each onStart, so returning from login or from the profile detail screen re-fetches
	 * the profile.
	 */
	public void initPersonInfo() {
		UserUtils userUtils = new UserUtils(getActivity());
		if (!userUtils.checkLogin()) {
			// Logged out: only the login prompt shows; iv_head is not hidden here.
			please_login_text.setVisibility(View.VISIBLE);
			iv_sex.setVisibility(View.GONE);
			iv_vip.setVisibility(View.GONE);
			tv_username.setVisibility(View.GONE);
			tv_winname.setVisibility(View.GONE);
			iv_user_score.setVisibility(View.GONE);
			scorebar.setVisibility(View.GONE);
			milu_number.setVisibility(View.GONE);
		} else {
			// iv_vip is not made visible here; handleData decides it once the profile arrives.
			please_login_text.setVisibility(View.GONE);
			iv_sex.setVisibility(View.VISIBLE);
			tv_username.setVisibility(View.VISIBLE);
			tv_winname.setVisibility(View.VISIBLE);
			iv_user_score.setVisibility(View.VISIBLE);
			scorebar.setVisibility(View.VISIBLE);
			milu_number.setVisibility(View.VISIBLE);
			loadPersonData(userUtils.getId(), userUtils.getKey());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		UserUtils utils = new UserUtils(getActivity());
		// set and about open without a login; every other row needs checkLogin and otherwise opens
		// LoginActivity.
		switch (v.getId()) {
		case R.id.person:
			if (utils.checkLogin()) {
				intent = new Intent(getActivity(), PerDetailActivity.class);
				// Opened for a result with request code 101.
				startActivityForResult(intent, 101);
			} else {
				toLogin();
			}
			break;
		case R.id.set:
			intent = new Intent(getActivity(), SetActivity.class);
			startActivity(intent);
			break;

		case R.id.winStyle:
			if (utils.checkLogin()) {
				intent = new Intent(getActivity(), WineStyleActivity.class);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;

		case R.id.favorites:
			if (utils.checkLogin()) {
				intent = new Intent(getActivity(), MyFavoritesActivity.class);
				startActivity(intent);
			} else {
				toLogin();
			}
			break;

		case R.id.action:
			if (utils.checkLogin()) {
				intent = new Intent(getActivity(), MyActionActivity.class);
				startActivity(intent);
				// Opening the list clears this screen's dot and also clears HomeActivity's
				// bottom-right dot, whatever the other dot shows.
				huodongDot(false);
				if (HomeActivity.getInstance() != null) {
					HomeActivity.getInstance().rightBottomDot(false);
				}
			} else {
				toLogin();
			}
			break;

		case R.id.assess:
			if (utils.checkLogin()) {
				intent = new Intent(getActivity(), MyAssessActivity.class);
				startActivity(intent);
				// Clears HomeActivity's bottom-right dot as well, the same shared dot cleared by
				// the action row.
				pingjiaDot(false);
				if (HomeActivity.getInstance() != null) {
					HomeActivity.getInstance().rightBottomDot(false);
				}
			} else {
				toLogin();
			}
			break;
		case R.id.about:
			intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.opinion:
			if (utils.checkLogin()) {
				initOpinion(v);
			} else {
				toLogin();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void initOpinion(View v) {
		View popup = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_opinion, null);
		int w = (int) getResources().getDimension(R.dimen.space_522);
		int h = (int) getResources().getDimension(R.dimen.space_346);
		mPopup = new PopupWindow(popup, w, h, true);
		// 设置背景不为空，按返回键时PopupWindow才会消失
		mPopup.setTouchable(true);
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ApplicationUtils.backgroundAlpha(getActivity(), 1.0f);
			}
		});
		// The activity is dimmed to 0.5 after showing, and the dismiss listener restores 1.0 on
		// any dismiss path: cancel, outside touch, back, or a successful submit.
		mPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
		ApplicationUtils.backgroundAlpha(getActivity(), 0.5f);
		final EditText et_content = (EditText) popup
				.findViewById(R.id.et_content);
		Button btn_submit = (Button) popup.findViewById(R.id.btn_submit);
		Button btn_cancel = (Button) popup.findViewById(R.id.btn_cancel);

		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input empty, so submitData shows a toast and
				// sends nothing.
				String content = et_content.getText().toString().trim();
				KeyBoardUtils.closeKeybord(et_content, getActivity());
				submitData(content);

			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopup.dismiss();				
			}
		});

	}

	/**
	 * Sends id, key and content as a POST; only an OK reply dismisses the popup and shows the
	 * dialog, otherwise the popup stays open with the typed text.
	 */
	private void submitData(String content) {
		UserUtils userUtils = new UserUtils(getActivity());
		if (TextUtils.isEmpty(content)) {
			showToast("请输入反馈意见");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = UrlFactory.USER_FEEDBACK;
			RequestParams params = new RequestParams();
			params.put("id", userUtils.getId());
			params.put("key", userUtils.getKey());
			params.put("content", content);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String json = new String(responseBody);
					if (ParserUtils.isOK(json)) {
						if (mPopup != null) {
							mPopup.dismiss();
						}
						initSuccessDialog();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}

			});
		}
	}

	private void initSuccessDialog() {
		// Not cancelable, so only the confirm button closes the dialog.
		new CustomDialogOne.Builder(getActivity())
				.setContent("反馈意见发送成功,非常感谢你对迷露的支持，祝你生意兴隆")
				.setCancelable(false)
				.setOnConfirmLisenter("确定", new OnConfirmLisenter() {

					@Override
					public void onClick(CustomDialogOne dialog, View v) {
						dialog.dismiss();
					}
				}).create().show();
	}

	// 加载用户资料数据
	public void loadPersonData(String id, String key) {
		// Only code 0 updates the screen; any other code, or a missing key, leaves the widgets as
		// they were.
		String url = UrlFactory.getUserInfo(id, key);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject object = new JSONObject(result);
					int errorCode = object.getInt("code");
					// getString throws JSONException when "msg" is absent, which skips the update
					// even for code 0.
					object.getString("msg");
					switch (errorCode) {
					case 0:
						JSONObject data = object.getJSONObject("data");
						UserInfo info = JSON.parseObject(data.toString(),
								UserInfo.class);
						if (info != null) {
							handleData(info);
						}
						break;
					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

		});

	}

	/**
	 * Saves the user globally before filling the widgets; getSex and getVip must not be null,
	 * since equals is called on them.
	 */
	public void handleData(UserInfo info) {
		saveInfoLoaction(info);
		imageLoader.displayImage(info.getAvatar(), iv_head);
		// Only an exact match selects the man icon; any other value gets the woman icon.
		if (info.getSex().equals("男")) {
			iv_sex.setImageResource(R.drawable.man);
		} else {
			iv_sex.setImageResource(R.drawable.woman);
		}
		// The VIP icon shows only for a VIP user.
		if (!info.getVip().equals("1")) {
			iv_vip.setVisibility(View.GONE);

		} else {
			iv_vip.setVisibility(View.VISIBLE);
		}
		tv_username.setText(info.getName());
		tv_winname.setText(info.getCname());
		// The same converted score feeds both the text and the rating bar so they match; a float
		// prints with a decimal, e.g. 4 shows as "4.0".
		float score = DemandUtils.setScore(info.getScore());
		iv_user_score.setText(score + "");
		scorebar.setRating(score);
		milu_number.setText(info.getMilu());
	}

	// 跳转到登陆页面
	public void toLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Copies the user into the AppConfig and GloableValues statics and marks both as logged in,
	 * then caches on disk the key under the user's id and the whole UserInfo under "userInfo".
	 */
	public void saveInfoLoaction(UserInfo info) {
		DoCacheUtil doCache = DoCacheUtil.get(getActivity());
		AppConfig.userInfo = info;
		AppConfig.currentUserStatus = true;
		doCache.put(AppConfig.userInfo.getId(), AppConfig.userInfo.getKey());
		doCache.put("userInfo", AppConfig.userInfo);
		GloableValues.currentStatus = true;
		GloableValues.currentUserBean = info;
	}

}
