/*
 * Shows and edits the logged-in user's profile. It starts from the cached UserInfo, fetches the
 * current profile in initData and fills the fields in handleData. Edits come from popups (sex,
 * photo source, province/city wheels) and from picker activities whose results arrive in
 * onActivityResult. getRequestParams compares each field with the last fetched info, sets
 * isInfoChanged and builds a request body holding only the differences; submitData posts that body
 * once validation passes. The back arrow and the back key use the same diff to decide whether to
 * ask before discarding. Source locations live in addressList, which ItemAdapter shows and
 * initPopupCity edits.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.CustomDialogOne;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.CityWheelAdapter;
import com.dradevel.cn.adapter.ProvinceWheelAdapter;
import com.dradevel.cn.db.DBAdapter;
import com.dradevel.cn.entity.AeraInfo;
import com.dradevel.cn.entity.ProvincesInfo;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.entity.WineLocation;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.HTextUtils;
import com.dradevel.cn.utils.ImageLoaderUtils;
import com.dradevel.cn.utils.ImageUtils;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UriUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.view.wheelView.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and popup buttons and as the item listener for the
 * source-location list. setListener registers most of these, while initalTitle wires the back
 * arrow.
 */
public class PerDetailActivity extends BaseNewActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener{

	View backImg;
	TextView titleText;
	TextView rightText;
	RelativeLayout nature;
	ImageView avatar;
	RelativeLayout jobSelectorParent;
	RelativeLayout huoyuanParent;
	private EditText cnameText;
	TextView cityText;
	TextView cpositionText;
	TextView ctypeText;
	TextView centityText;
	TextView sexText;
	TextView countryText;
	TextView categoryText;
	TextView locationText;
	private EditText emailText;
	private EditText nameText;
	private LinearLayout rl_huoyuan;
	private RelativeLayout rl_city;
	private ListView lv_address;
	private UserInfo info;
	private DoCacheUtil doCache;
	private AsyncHttpClient client;
	/**
	 * Holds the cropped avatar written to storage. It is attached to the request only while
	 * avatarChanged is true.
	 */
	private File newHeadFile;
	/**
	 * Both popups are kept in fields so that onClick, the cancel handler and getImageToView can
	 * dismiss whichever one is showing.
	 */
	private PopupWindow mPopupPhoto = null;
	private PopupWindow mPopupSex = null;
	/**
	 * Each request code picks a branch in onActivityResult. The camera branch reads back the fixed
	 * head.jpg path that the take_photo click asks the camera to write.
	 */
	public static final int CAMERA_REQUEST_CODE = 101;// 相机请求码
	//本地请求码，用于从本地获得一张图片
	public static final int IMAGE_REQUEST_CODE = 102;
	//照相后，切割图片的请求码
	public static final int RESULT_REQUEST_CODE = 103;
	//公司性质的请求码
	public static final int COMPANY_NATURE_CODE = 110;
	//职务的请求码
	public static final int JOB_SELECTOR_CODE = 111;
	//主体性质请求码
	public static final int MANAGE_ENTITY_CODE = 112;
	//葡萄酒品牌请求码 
	public static final int WINE_COUNTRY_CODE = 113;
	//葡萄酒分类请求码
	public static final int WINE_CLASS_CODE = 114;
	
	/**
	 * Set only in getImageToView and never cleared, so every later diff includes the head file.
	 */
	private boolean avatarChanged = false;
	//存放省市数据
	private WheelView wv_provice;
	/**
	 * Both wheels are reassigned each time initPopupCity inflates a popup. onDismiss reads
	 * whichever wheels were created last.
	 */
	private WheelView wv_city;
	/**
	 * The province list from the local database, with a placeholder at index 0 (pid 0, no cities)
	 * added in initParam. Picking that placeholder means no province, and under flag 3 it deletes
	 * an entry.
	 */
	private List<ProvincesInfo> pDatas;
	/**
	 * ItemAdapter holds this same list instance, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<WineLocation> addressList = new ArrayList<WineLocation>();
	private ItemAdapter addressAdapter;
	/**
	 * Recomputed from scratch by every getRequestParams call.
	 */
	private boolean isInfoChanged = false;
	/**
	 * These three hold the raw space-joined names, including any "其他:" prefix. They are handed
	 * back to the pickers and compared through toJSONArr in getRequestParams.
	 */
	private String entityName;
	private String countryName;
	private String className;
	private boolean isComplete = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_details);
		// Order matters: initParam creates client and info, and initalTitle finds the views that
		// initalUiData's request and setListener then use.
		initParam();
		initalTitle();
		initalUiData();
	}

	private void initParam() {
		client = new AsyncHttpClient();
		doCache = DoCacheUtil.get(this);
		info = (UserInfo) doCache.getAsObject("userInfo");
		pDatas = DBAdapter.createDBAdapter(this).getData();
		// This local info is the placeholder province and shadows the user field. Its pid of 0 is
		// what initPopupCity treats as "no province".
		ProvincesInfo info = new ProvincesInfo();
		info.setPid(0);
		info.setPname("无");
		info.setCitys(new ArrayList<AeraInfo>());
		pDatas.add(0, info);
	}

	private void initalTitle() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView) super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView) super.findViewById(R.id.activity_base_right_id);
		nature = (RelativeLayout) super.findViewById(R.id.rl_nature);
		avatar = (ImageView) super.findViewById(R.id.per_detail_head);
		jobSelectorParent = (RelativeLayout) super
				.findViewById(R.id.job_selector_parent);
		cnameText = (EditText) super.findViewById(R.id.tv_detail_company_name);
		backImg.setOnClickListener(this);
		sexText = (TextView) findViewById(R.id.tv_detail_sex);
		cityText = (TextView) findViewById(R.id.tv_detail_city);
		cpositionText = (TextView) findViewById(R.id.tv_detail_company_zhiwei);
		ctypeText = (TextView) findViewById(R.id.tv_detail_company_xingzhi);
		centityText = (TextView) findViewById(R.id.tv_detail_shiti);
		countryText = (TextView) findViewById(R.id.tv_detail_country);
		categoryText = (TextView) findViewById(R.id.tv_detail_type);
		nameText = (EditText) findViewById(R.id.tv_detail_name);
		emailText = (EditText) findViewById(R.id.tv_detail_email);
		huoyuanParent = (RelativeLayout) findViewById(R.id.huoyuan_parent_wrapper);
		rl_huoyuan = (LinearLayout) findViewById(R.id.rl_huoyuan);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		lv_address =(ListView) super.findViewById(R.id.lv_address);
		// The adapter is bound to addressList before any data arrives, so the list starts empty
		// until handleData fills it.
		addressAdapter = new ItemAdapter(this, addressList);
		lv_address.setAdapter(addressAdapter);
		titleText.setText("个人信息");
		rightText.setText("保存");
	}

	private void initalUiData() {

		// Uses the id and key of the cached user to fetch the current profile.
		initData(info.getId(), info.getKey());
	}
    
	private void initDailog() {
		// "继续修改" only closes the dialog; "放弃修改" finishes the activity without saving.
		new CustomDialog.Builder(this).setContent("放弃个人信息的修改？")
				.setOnConfirmLisenter("继续修改", new CustomDialog.OnConfirmLisenter() {

					@Override
					public void onClick(CustomDialog dialog, View v) {
						dialog.dismiss();

					}
				}).setOnCancelLisenter("放弃修改", new CustomDialog.OnCancelLisenter() {

					@Override
					public void onClick(CustomDialog dialog, View v) {
						PerDetailActivity.this.finish();
						dialog.dismiss();

					}
				}).create().show();
	}
	
	private void initSuccessDailog() {
		// Not cancelable, so the user must press confirm. Confirm returns RESULT_OK to the caller
		// and closes this screen.
		new CustomDialogOne.Builder(this)
		.setContent("个人信息更新成功")
		.setCancelable(false)
		.setOnConfirmLisenter("确定",new CustomDialogOne.OnConfirmLisenter() {
					@Override
					public void onClick(CustomDialogOne dialog, View v) {
						setResult(RESULT_OK);
						PerDetailActivity.this.finish();
					}
				}).create().show();
	}
	

	@Override
	public void onClick(View v) {
		// Every click first rebuilds the diff so isInfoChanged is current before the back and save
		// branches read it.
		getRequestParams();
		switch (v.getId()) {

		case R.id.activity_base_back_id:
			// Asks before leaving only when the diff found a change.
			if (isInfoChanged&&info!=null) {
				initDailog();
			} else {
				finish();
			}
			break;

		case R.id.activity_base_right_id:
			// Posts only when at least one field differs from the fetched info; otherwise it shows
			// a toast.
			if (isInfoChanged) {

				submitData();
			} else {

				showToast("您还没有做任何的修改");
			}

			break;
		case R.id.per_detail_head:
			initPopupPhoto(v);
			break;
		case R.id.rl_sex:
			initPopupSex(v);
			break;
		case R.id.rl_city:
			// Flag 0 sets the user's own city; flag 1, used for rl_huoyuan, appends a source
			// location.
			initPopupCity(v,0);
			break;
		case R.id.job_selector_parent:
			// The current text goes to the picker so it can show the present selection.
			String cPos = cpositionText.getText().toString().trim();
			Intent intent_job = new Intent(this, JobSelectorActivity.class);
			if(cPos != null){
				intent_job.putExtra("cPos", cPos);
			}
			startActivityForResult(intent_job, JOB_SELECTOR_CODE);
			break;
		case R.id.rl_nature:
			String ctype = ctypeText.getText().toString().trim();
			Intent intent = new Intent(this, CompanyNatureActivity.class);
			if(ctype != null){
				intent.putExtra("name", ctype);
			}
			startActivityForResult(intent, COMPANY_NATURE_CODE);
			break;
		case R.id.rl_entity:
			Intent intent_entity = new Intent(this, ManageEntityActivity.class);
			if(entityName != null){
				intent_entity.putExtra("name", entityName);
			}
			startActivityForResult(intent_entity, MANAGE_ENTITY_CODE);
			break;
		case R.id.rl_huoyuan:
			initPopupCity(v,1);
			break;
		case R.id.rl_country:
			Intent intent_country = new Intent(this, WineCountryActivity.class);
			if(countryName != null){
				intent_country.putExtra("name", countryName);
			}
			startActivityForResult(intent_country, WINE_COUNTRY_CODE);
			break;
		case R.id.rl_class:
			Intent intent_class = new Intent(this, WineClassActivity.class);
			if(className != null){
				intent_class.putExtra("name", className);
			}
			startActivityForResult(intent_class, WINE_CLASS_CODE);
			break;
		case R.id.rl_address:
			initPopupCity(v,0);
			break;
		case R.id.take_photo:
			// 激活相机
			ImageUtils.createHeadSDCardDir();
			Intent intent_camera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile
					(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera",
					"head.jpg")));
			startActivityForResult(intent_camera,
					CAMERA_REQUEST_CODE);
			break;
		case R.id.pick_from_album:
			// 激活系统图库，选择一张图片
			Intent intentFromGallery = new Intent();
			// 设置文件类型
			intentFromGallery.setType("image/*");

			// The gallery returns a content Uri, which onActivityResult turns into a file path
			// before cropping.
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case R.id.male_text:
			// Only the text changes here. The next getRequestParams call notices the difference
			// against info.getSex().
			sexText.setText("男");
			if (mPopupSex != null && mPopupSex.isShowing()) {
				mPopupSex.dismiss();
			}
			break;
		case R.id.female_text:
			sexText.setText("女");
			if (mPopupSex != null && mPopupSex.isShowing()) {
				mPopupSex.dismiss();
			}
			break;
		case R.id.sex_cancel:
			if (mPopupSex != null && mPopupSex.isShowing()) {
				mPopupSex.dismiss();
			}
			break;
		default:
			break;
		}

	}

	@SuppressLint("InflateParams")
	public void initPopupSex(View v) {
		View popup = getLayoutInflater().inflate(R.layout.popup_register_sex,
				null);
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		// A focusable popup with a background drawable, so touches outside it dismiss it.
		mPopupSex = new PopupWindow(popup, w, h, true);
		mPopupSex.setTouchable(true);
		mPopupSex.setOutsideTouchable(true);
		mPopupSex.setBackgroundDrawable(new BitmapDrawable());
		mPopupSex.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// Dims the window while the popup is open; onDismiss restores full opacity.
		backgroundAlpha(0.5f);
		mPopupSex.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});

		TextView male = (TextView) popup.findViewById(R.id.male_text);
		TextView female = (TextView) popup.findViewById(R.id.female_text);
		LinearLayout cancel = (LinearLayout) popup
				.findViewById(R.id.sex_cancel);
		//为不同的按钮设置点击事件
		male.setOnClickListener(this);
		female.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 * 
	 */
	@Override
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window. 0.5 dims it and 1.0 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 弹出省市选择框，关闭时处理选择结果
	 * 
	 * @param v
	 * @param flag
	 *            flag为0时设置所在城市，为1时添加货源所在地，为3时替换或删除v的tag所指位置的货源所在地
	 */
	@SuppressLint("InflateParams")
	private void initPopupCity(View v, final int flag) {
		// Nothing is applied while the wheels turn. The choice is read from the wheels' current
		// positions when the popup is dismissed.
		View popup = getLayoutInflater().inflate(R.layout.popup_register_city,
				null);
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		PopupWindow mPopup = new PopupWindow(popup, w, h, true);
		mPopup.setOutsideTouchable(false);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
				List<AeraInfo> citys = pDatas.get(wv_provice.getCurrentItem())
						.getCitys();
				int pid = pDatas.get(wv_provice.getCurrentItem()).getPid();
				// A pid of 0 is the placeholder province.
				if (pid != 0) {
					String pName = pDatas.get(wv_provice.getCurrentItem())
							.getPname();
					String cName = "";
					// cName stays empty when the chosen province has no cities.
					if (!CollectionUtils.isEmpty(citys)&&wv_city.getCurrentItem()>=0) {
						cName = citys.get(wv_city.getCurrentItem()).getName();

					}
					// The display joins the two names with a space, except when both are the same
					// name, which is shown once.
					String strCity = pName + " " + cName;
					if (flag == 0) {

						// For flag 0 the WineLocation is stored as cityText's tag.
						// getRequestParams reads that tag to look up the province and city ids.
						WineLocation location = new WineLocation();
						if (wv_city.getCurrentItem() >= 0) {
							location.setP_name(pDatas.get(
									wv_provice.getCurrentItem()).getPname());
							location.setC_name(citys
									.get(wv_city.getCurrentItem()).getName());
							if (pName.equals(cName)) {
								cityText.setText(pName);
							} else {
								cityText.setText(strCity);
							}
							cityText.setTag(location);
						}
					} else if (flag == 1) {
						if (wv_city.getCurrentItem() >= 0) {
							WineLocation location = new WineLocation();
							location.setP_name(pDatas.get(
									wv_provice.getCurrentItem()).getPname());
							location.setC_name(cName);
							// Duplicates are matched on both names. A match shows a toast and
							// returns before adding.
							for (WineLocation wl : addressList) {
								if (wl.getP_name().equals(location.getP_name())
										&& wl.getC_name().equals(
												location.getC_name())) {
									showToast("该货源所在地已有");
									return;
								}
							}

							addressList.add(location);
							addressAdapter.notifyDataSetChanged();
						}
					} else if (flag == 3) {
						if (wv_city.getCurrentItem() >= 0) {
							// The list position was stored in the row view's tag by onItemClick.
							int position = (Integer) v.getTag();
							WineLocation location = new WineLocation();
							location.setP_name(pDatas.get(
									wv_provice.getCurrentItem()).getPname());
							location.setC_name(cName);
							// The check also covers the entry being replaced, so choosing its own
							// location again shows the toast and leaves the list unchanged.
							for (WineLocation wl : addressList) {
								if (wl.getP_name().equals(location.getP_name())
										&& wl.getC_name().equals(
												location.getC_name())) {
									showToast("该货源所在地已有");
									return;
								}
							}
							addressList.set(position, location);
							addressAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// Choosing the placeholder on an existing row deletes that row, but the last
					// remaining row is kept.
					if (pid == 0 && flag == 3) {
						int position = (Integer) v.getTag();
						if (addressList.size() == 1) {
							showToast("至少要保有一个货源地");
						} else {
							addressList.remove(position);
						}
						addressAdapter.notifyDataSetChanged();

					}
				}
			}
		});

		wv_provice = (WheelView) popup.findViewById(R.id.wv_province);
		wv_city = (WheelView) popup.findViewById(R.id.wv_city);
		wv_provice.setLightBar(false);
		wv_provice.setAdapter(new ProvinceWheelAdapter(PerDetailActivity.this,
				pDatas));

		// The city wheel starts on the placeholder's empty city list. It gets cities only after
		// the province wheel moves, and each move resets the city wheel to position 0.
		wv_city.setAdapter(new CityWheelAdapter(PerDetailActivity.this, pDatas
				.get(0).getCitys()));
		wv_city.setLightBar(false);

		wv_provice
				.setOnWheelItemChangeListener(new WheelView.OnWheelItemChangeListener() {

					@Override
					public void onSelectedItemChanged(WheelView wheel,
							int lastpos, int newpos) {

						List<AeraInfo> citys = pDatas.get(newpos).getCitys();
						wv_city.setAdapter(new CityWheelAdapter(
								PerDetailActivity.this, citys));
						wv_city.setCurrentItem(0);
					}
				});

		
	}

	public void initData(String id, String key) {
		String url = UrlFactory.getUserInfo(id, key);
		// On code 99, remote-login handling runs. On code 0, data is parsed into a UserInfo that
		// replaces info and fills the screen. Other codes are ignored. Parse errors show a toast.
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				if(ParserUtils.getCode(result) == 99){
					RemoteLoginUtil util = new RemoteLoginUtil();
					util.remoteLoginToDo(PerDetailActivity.this);
				}else{
					try {
						JSONObject object = new JSONObject(result);
						int errorCode = object.getInt("code");
						switch (errorCode) {
						case 0:
							UserInfo newInfo = JSON.parseObject(object
									.getJSONObject("data").toString(),
									UserInfo.class);
							if (newInfo != null) {
								PerDetailActivity.this.info = newInfo;
								PerDetailActivity.this
										.handleData(newInfo);
							}

							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("解析错误");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				showToast("您的网络不给力，请稍后重试");
			}
		});
		// Runs as soon as the request is queued, not when the response arrives, so the fields are
		// clickable before the data loads.
		setListener();

	}
	public void setListener(){
		nature.setOnClickListener(this);
		jobSelectorParent.setOnClickListener(this);
		avatar.setOnClickListener(this);
		findViewById(R.id.rl_entity).setOnClickListener(this);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		findViewById(R.id.rl_class).setOnClickListener(this);
		findViewById(R.id.rl_country).setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_huoyuan.setOnClickListener(this);
		lv_address.setOnItemClickListener(this);
		rightText.setOnClickListener(this);
	}

	public void submitData() {
		// Checks run in order: email, then user name, then company name. Only the first failure is
		// shown.
		String emailStr = emailText.getText().toString().trim();
		String userName = nameText.getText().toString().trim();
		String companyName = cnameText.getText().toString().trim();
		if (!HTextUtils.verityEmail(emailStr)) {
			showToast("邮箱格式不对");

		} else if (TextUtils.isEmpty(userName)) {

			showToast("用户名不能为空");

		} else if (TextUtils.isEmpty(companyName)) {
			
			showToast("公司名称不能为空");

		}
		else{
			// isComplete blocks a second submit while a post is in flight. onFinish clears it
			// after either success or failure.
			if(isComplete){
				 isComplete = false;
				 String url = UrlFactory.editUserInfoUrl;
				 // getRequestParams runs again here to build the body, so only fields that differ from
				 // the last fetched info are posted, plus id and key.
				 client.post(url, getRequestParams(), new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							
							String result = new String(responseBody);
							Log.i("PerDetailActivity", result);
							try {
								JSONObject object = new JSONObject(result);
								int errorCode = object.getInt("code");
								// The value is discarded, but getString throws JSONException when
								// "msg" is missing, which sends the response to the catch block.
								object.getString("msg");
								switch (errorCode) {
									case 0:
										initSuccessDailog();
										break;
									case 99:
										RemoteLoginUtil util = new RemoteLoginUtil();
										util.remoteLoginToDo(PerDetailActivity.this);
										break;
									default:
										showToast(ParserUtils.getMsg(result));
										break;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showToast("您的网络不给力，请稍后重试");
						}
						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after both success and failure, so a new submit is possible
							// once the post ends.
							isComplete = true;
						}
					});
			}
		}
	}
	public RequestParams getRequestParams(){
		RequestParams params = new RequestParams();
		// When info is null, the params come back empty and isInfoChanged stays false.
		isInfoChanged = false;
		if (info != null) {

			// 性别
			String sex = sexText.getText().toString().trim();
			if (!info.getSex().equals(sex)) {
				params.put("info[sex]", sexText.getText().toString().trim());
				isInfoChanged = true;
			}
			// 所在城市(获取province和city的名称)
			WineLocation city = (WineLocation) cityText.getTag();
			if (city != null) {

				// Ids are looked up by name, and 0 means not found. The pair is posted only when
				// both ids are found and at least one differs from the stored ids.
				int pid = DBAdapter.createDBAdapter(this).getProvinceId(
						city.getP_name());
				int cid = DBAdapter.createDBAdapter(this).getCityId(
						city.getC_name());
				// 当province_id不为空时
				if (pid != 0) {

					// 当city_id不为空并且province_id或city_id和原来的不同时
					if ((cid != 0)
							&& !((String.valueOf(pid)).equals(info.getProvince_id())
									&& (String.valueOf(cid)).equals(info.getCity_id()))) {

						params.put("info[province]", pid);
						params.put("info[city]", cid);
						isInfoChanged = true;
					}
				}

			}
			// 公司职务
			if (!(toArr(info.getCposition())).equals(cpositionText.getText()
					.toString().trim())) {
				params.put("info[cposition]",
						toJSONArr(cpositionText.getText().toString().trim()));
				isInfoChanged = true;
			}
			// 公司性质
			if (!(info.getCtype()).equals(toJSONArr(ctypeText.getText().toString()
					.trim()))) {
				params.put("info[ctype]", toJSONArr(ctypeText.getText().toString()
						.trim()));
				isInfoChanged = true;
			}
			// 公司主体
			if (!info.getCentity().equals(toJSONArr(entityName))) {
				params.put("info[centity]", toJSONArr(entityName));
				isInfoChanged = true;
			}
			// 所在货源地
			if (!locationToJSON(addressList).equals(info.getLocation())&&addressList.size()!=0) {
				params.put("info[location]", locationToJSON(addressList));
				isInfoChanged = true;
			}
			// 葡萄酒品牌
			if (!info.getCountry().equals(toJSONArr(countryName))) {
				params.put("info[country]", toJSONArr(countryName));
				isInfoChanged = true;
			}
			//葡萄酒分类
			if (!info.getCategory().equals(toJSONArr(className))) {
				params.put("info[category]", toJSONArr(className));
				isInfoChanged = true;
			}
			//用户名
			String userName = nameText.getText().toString().trim();
			if (!info.getName().equals(userName)) {
				params.put("info[username]",userName);
				isInfoChanged = true;
			}
			//公司名称
			String companyName = cnameText.getText().toString().trim();
			if (!info.getCname().equals(companyName)) {
				// An emptied company name shows a toast and adds nothing, so it alone does not
				// mark the info as changed.
				if (TextUtils.isEmpty(companyName)) {
					showToast("公司名称不能为空");
				} else {
					params.put("info[company_name]", companyName);
					isInfoChanged = true;
				}
			}
			//E-mail
			String email = emailText.getText().toString().trim();
			if(!info.getEmail().equals(email)){ 
				// An invalid new email is left out of the body without a message. submitData
				// rejects it separately.
				if(HTextUtils.verityEmail(email)){
					params.put("info[email]",email);
					isInfoChanged = true;
				}
			}
			//头像
			if(avatarChanged){
				try {
					params.put("head", newHeadFile);
					isInfoChanged = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			// Id and key are added on every call when info is present. They are the only keys
			// present when nothing changed.
			params.put("id", info.getId());
			params.put("key", info.getKey());
		}
		return params;
	}
	@SuppressLint("InflateParams")
	public void initPopupPhoto(View v) {
		View popup = getLayoutInflater().inflate(R.layout.popup_register_photo,
				null);
		// 参数的设置
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		mPopupPhoto = new PopupWindow(popup, w, h, true);
		mPopupPhoto.setTouchable(true);
		mPopupPhoto.setOutsideTouchable(true);
		mPopupPhoto.setBackgroundDrawable(new BitmapDrawable());
		mPopupPhoto.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
		mPopupPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});

		// 按钮的功能实现
		TextView takePhoto = (TextView) popup.findViewById(R.id.take_photo);
		TextView pickFromAlbum = (TextView) popup
				.findViewById(R.id.pick_from_album);
		LinearLayout cancel = (LinearLayout) popup
				.findViewById(R.id.cancal_upload);
		// Cancel dismisses the popup directly. The two source buttons go to onClick, which starts
		// the camera or gallery.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
					mPopupPhoto.dismiss();
				}
			}
		});
		takePhoto.setOnClickListener(this);
		pickFromAlbum.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			// Only a successful capture starts cropping of the fixed file.
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/DCIM/Camera/"
						+ "head"
						+ ".jpg");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case IMAGE_REQUEST_CODE:
			if (data != null) {
				try {
					// A path that cannot be resolved throws. The exception is logged and nothing
					// is cropped.
					String path = UriUtils.getPath(this, data.getData());
					startPhotoZoom(Uri.fromFile(new File(path)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case RESULT_REQUEST_CODE:
			// resultCode is not checked here. A cancelled crop normally returns no data and is
			// skipped.
			if (data != null) {
				getImageToView(data);
			}
			break;
		case COMPANY_NATURE_CODE:
			if(resultCode == RESULT_OK){
				// The picker results are read only on RESULT_OK. A null extra leaves the field
				// text unchanged.
				String natures = data.getStringExtra("natures");
				if(natures != null){
					ctypeText.setText(natures);
				}
			}
			break;
		case JOB_SELECTOR_CODE:
			if(resultCode == RESULT_OK){
				String jobName = data.getStringExtra("jobName");
				if(jobName != null){
					cpositionText.setText(jobName);
				}
			}
			break;
		case MANAGE_ENTITY_CODE:
			if(resultCode == RESULT_OK){
				String name = data.getStringExtra("name");
				// The raw value is stored even when it is null, which clears the earlier selection
				// for the diff.
				entityName = name;
				if(name != null){
					// Only the display text loses the "其他:" prefix. entityName keeps the raw
					// value, which is passed back to the picker and compared in getRequestParams.
					if (name.contains("其他:")) {
						name = name.replace("其他:", "");
					}
					centityText.setText(name);
				}
			}
			break;
		case WINE_COUNTRY_CODE:
			if(resultCode == RESULT_OK){
				String name = data.getStringExtra("name");
				countryName = name;
				if(name != null){
					if (name.contains("其他:")) {
						name = name.replace("其他:", "");
					}
					countryText.setText(name);
				}
			}
			break;
		case WINE_CLASS_CODE:
			if(resultCode == RESULT_OK){
				String name = data.getStringExtra("name");
				className = name;
				if(name != null){
					if (name.contains("其他:")) {
						name = name.replace("其他:", "");
					}
					categoryText.setText(name);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 square scaled to 320 by 320. return-data puts
		// the bitmap in the result extras under "data", where getImageToView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪参数，裁剪结果通过返回数据获得
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 切割完成后返回的数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The bitmap is shown at once, before any upload happens.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			avatar.setImageDrawable(drawable);
			// The cropped bitmap is written to a file, and avatarChanged makes getRequestParams attach
			// that file as "head".
			newHeadFile = ImageUtils.getReWriteHeadFile();
			ImageUtils.saveBitmap2SDCard(newHeadFile, photo);
			avatarChanged = true;
			
			
			// Closes the photo-source popup if it is still open after cropping.
			if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
				mPopupPhoto.dismiss();
			}
		}
		 
	}

	/**
	 * Splits on single spaces and wraps each piece in quotes. For example, "a b" becomes ["a","b"]
	 * and "a  b" becomes ["a","","b"]. Empty or null text gives "" rather than "[]".
	 */
	public String toJSONArr(String text) {
		String result = "";
		String[] arr;
		if (!TextUtils.isEmpty(text)) {
			result+="[";
			arr = text.split(" ");
			for (int i = 0; i < arr.length; i++) {
				result += "\"" + arr[i] + "\"" + ",";
			}
			// Drops the trailing comma before the closing bracket.
			result = result.substring(0, result.length() - 1);
			result += "]";
		}
		return result;
	}
	/**
	 * Joins the array with spaces for display and strips "其他:" only from the last element. For
	 * example, ["a","其他:b"] gives "a b". Empty input gives "".
	 */
	public String toArr(String jsonArr) {
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(jsonArr)) {
			//解析jsonStr
			JSONArray array = JSONArray.parseArray(jsonArr);
			for(int i =0;i<array.size();i++){
				String str = array.getString(i);
				if(i!=array.size()-1){
					sb.append(str+" ");
				}else{
					if(str.contains("其他:")){
						str = str.replace("其他:", "");
					}
					sb.append(str);
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Same join as toArr but keeps every prefix, giving the raw form that handleData stores for
	 * the picker fields.
	 */
	public String toArrWu(String jsonArr) {
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(jsonArr)) {
			//解析jsonStr
			JSONArray array = JSONArray.parseArray(jsonArr);
			for(int i =0;i<array.size();i++){
				String str = array.getString(i);
				if(i!=array.size()-1){
					sb.append(str+" ");
				}else{
					sb.append(str);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Accepts either one flat pair or an array of pairs. A one-element pair uses the same name for
	 * province and city, and ItemAdapter then shows it once. No location gives an empty list.
	 */
	public List<WineLocation> getAdrressInfo(String jsonStr) {
		List<WineLocation> ret = new ArrayList<WineLocation>();
		JSONArray parentArray =  JSON.parseArray(jsonStr);
		if(parentArray == null || parentArray.isEmpty()){
			return ret;
		}
		// The type of the first element decides the form. ["p","c"] gives one entry, while
		// [["p","c"],["q"]] gives two, the second with both names "q".
		if(parentArray.get(0) instanceof String){
			String cName;
			String pName;
			if(parentArray.size()==1){
				cName = parentArray.getString(0);
				pName = cName;
			}else{
				pName = parentArray.getString(0);
				cName = parentArray.getString(1);
			}
			WineLocation data = new WineLocation();
			data.setP_name(pName);
			data.setC_name(cName);
			ret.add(data);
		}else if(parentArray.get(0) instanceof JSONArray){
			for(int i=0;i<parentArray.size();i++){
				JSONArray array = parentArray.getJSONArray(i);
				String cName;
				String pName;
				if(array.size()==1){
					cName = array.getString(0);
					pName = cName;
				}else{
					pName = array.getString(0);
					cName = array.getString(1);
				}
				WineLocation data = new WineLocation();
				data.setP_name(pName);
				data.setC_name(cName);
				ret.add(data);
			}
		}
		return ret ;

	}

	/**
	 * 处理得到的个人信息数据
	 * @param newInfo 用户的信息数据
	 */
	public void handleData(UserInfo newInfo) {
		// Caches the fresh info before the fields are filled.
		saveInfoLoaction(newInfo);
		// Raw joined names keep any "其他:" prefix, so the pickers and the toJSONArr comparison in
		// getRequestParams see the same form the server returned.
		countryName= toArrWu(newInfo.getCountry());
		className = toArrWu(newInfo.getCategory());
		entityName = toArrWu(newInfo.getCentity());
		//用户姓名
		if (newInfo.getName() != null) {
			nameText.setText(newInfo.getName());
		}
		//公司名称
		if(newInfo.getCname()!=null){
			cnameText.setText(newInfo.getCname());
		}
		//联系邮箱
		emailText.setText(newInfo.getEmail());
		//用户性别
		sexText.setText(newInfo.getSex());
		//公司所在地
		String pName = DBAdapter.createDBAdapter(this).getProviceName(Integer.valueOf(newInfo.getProvince_id()));
		String cName = DBAdapter.createDBAdapter(this).getCityName(Integer.valueOf(newInfo.getCity_id()));
		if(pName!=null&&cName!=null){
			if(!pName.equals(cName)){
				cityText.setText(pName+" "+cName);
			}else{
				cityText.setText(pName);
			}
		}
		//设置公司名称
		cnameText.setText(newInfo.getCname());
		//设置公司职位
		cpositionText.setText(toArr(newInfo.getCposition()));
		//设置用户名
		nameText.setText(newInfo.getName());
		//设置公司的主体
		centityText.setText(toArr(newInfo.getCentity()));
		//设置葡萄酒品牌
		countryText.setText(toArr(newInfo.getCountry()));
		//设置葡萄酒分类
		categoryText.setText(toArr(newInfo.getCategory()));
		// 设置用户头像
		ImageLoaderUtils.getIntance().displayImage(newInfo.getAvatar(),avatar);
		// 设置货源所在地
		List<WineLocation> location = getAdrressInfo(newInfo.getLocation());
		if (location != null) {
			addressList.addAll(location);
			addressAdapter.notifyDataSetChanged();
		}
		// For a VIP value of "1", the company-name field and the nature row stop taking clicks and
		// focus. All other fields stay editable.
		if(newInfo.getVip().equals("1")){
			cnameText.setClickable(false);
			nature.setClickable(false);
			// 设置公司名称和公司性质不能编辑
			cnameText.setFocusable(false);
			nature.setFocusable(false);
		}
		// Closes the keyboard, because filling nameText may leave it with focus.
		KeyBoardUtils.closeKeybords(nameText, this);
		ctypeText.setText(toArr(newInfo.getCtype()));
		
	}
	/**
	 * 货源所在地列表的适配器，每项显示省名和市名
	 */
	class ItemAdapter extends BaseAdapter{
		/**
		 * Holds the activity's addressList itself, not a copy, so changes made in initPopupCity
		 * show after notifyDataSetChanged.
		 */
		private Context context;

		private List<WineLocation> datas;
		

		public ItemAdapter(Context context,
				List<WineLocation> datas) {
			super();
			this.context = context;
			this.datas = datas;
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

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView,
				ViewGroup viewGroup) {
			// Inflates a new row on every call without reusing convertView. When the province and
			// city names match, the name is shown once.
			View view = LayoutInflater.from(context).inflate(
					R.layout.activity_personal_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			if (datas.get(position).getP_name()
					.equals(datas.get(position).getC_name())) {
				tv_name.setText(datas.get(position).getP_name());
			} else {
				tv_name.setText(datas.get(position).getP_name() + " "
						+ datas.get(position).getC_name());
			}
			return view;
		}
	
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag carries the row position into initPopupCity's flag-3 path, which replaces or
		// deletes that row.
		view.setTag(position);
		initPopupCity(view, 3);
		
	}
	/**
	 * 将list集合中的地址数据转换为json格式
	 * @param data 装有地址数据
	 * @return 返回json格式的地址数据
	 */
	public String locationToJSON(List<WineLocation> data){
		// Always writes two names per entry. For example, one entry gives [["p","c"]] and an empty
		// list gives "[]". A one-element server pair ["x"] is read as p=c="x" and rebuilt as
		// ["x","x"], so it compares as different from the server string.
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for(int i =0;i<data.size();i++){
			WineLocation wl = data.get(i);
			sb.append("[");
			sb.append("\""+wl.getP_name()+"\",");
			sb.append("\""+wl.getC_name()+"\"");
			sb.append("]");
			if(i!=data.size()-1){
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString().trim();
	}
	@Override
	public void onBackPressed() {
		// Uses the same diff and confirmation rule as the back arrow in onClick.
		getRequestParams();
		if(isInfoChanged&&info!=null){
			initDailog();
		}else{
			finish();
		}
	}
	/**
	 * Publishes the info to AppConfig and GloableValues. It caches the id-to-key pair and the
	 * object under "userInfo", the key that initParam reads on the next start.
	 */
	public void saveInfoLoaction(UserInfo info){
		AppConfig.userInfo = info;
		AppConfig.currentUserStatus = true;
		doCache.put(AppConfig.userInfo.getId(), AppConfig.userInfo.getKey());
		doCache.put("userInfo", AppConfig.userInfo);			
		GloableValues.currentStatus = true;
		GloableValues.currentUserBean = info;
	}
	/**
	 * Only arrays with at least two elements give output. For example, ["p","c"] gives "p c",
	 * ["p","p"] gives "p", and shorter or empty input gives "".
	 */
	public String toCityArr(String jsonArr) {
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(jsonArr)) {
			//解析jsonStr
			JSONArray array = JSONArray.parseArray(jsonArr);
			if(array.size()>1){
				String pName = array.getString(0);
				String cName = array.getString(1);
				if(pName.equals(cName)){
					sb.append(pName);
				}else{
					sb.append(pName+" "+cName);
				}
			}
		}
		return sb.toString();
	}
}
