/*
 * Collects a purchase request from a form and posts it to the server. The form holds free text,
 * optional name, country, area and variety, a quantity, an optional cropped photo, a wine category
 * and a delivery province and city. Two wheel popups fill the category and delivery labels from
 * their dismiss handlers, and getRequestParams later splits those labels on spaces to derive ids.
 * A photo passes from the camera or gallery through a crop activity into an upload file, which is
 * attached once avaterFlag is set. The flags isShow and isComplete block duplicate category loads
 * and duplicate submit prompts while one is pending.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.CustomDialog.OnCancelLisenter;
import com.dradevel.cn.CustomDialogOne;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.adapter.CityWheelAdapter;
import com.dradevel.cn.adapter.CommonStringWheelAdapter;
import com.dradevel.cn.adapter.ProvinceWheelAdapter;
import com.dradevel.cn.adapter.WineCategoryWheelAdapter;
import com.dradevel.cn.db.DBAdapter;
import com.dradevel.cn.entity.AeraInfo;
import com.dradevel.cn.entity.ProvincesInfo;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.entity.WineCategory;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.ImageUtils;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UriUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.view.wheelView.WheelView;
import com.dradevel.cn.view.wheelView.WheelView.OnWheelItemChangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCommandActivity extends BaseNewActivity implements
		OnClickListener, TextWatcher {
	/**
	 * Cache key under which the raw category reply text is stored by handleResult and read back by
	 * showCategoryData.
	 */
	public static final String CACHE_NAME = "wineCategory";
	private EditText contentEdit, nameEdit, countryEdit,
			areaEdit, varityEdit, numEdit;
	private RelativeLayout categoryText;
	private RelativeLayout deliverPositionText;
	private TextView category_text;
	private ImageView delete_text_btn;
	private TextView deliver_position_text;
	ImageView avatar;
	/**
	 * These codes route onActivityResult: camera (101) and gallery (102) results both lead into
	 * the crop step, whose reply (103) is shown and saved.
	 */
	public static final int CAMERA_REQUEST_CODE = 101;
	public static final int IMAGE_REQUEST_CODE = 102;
	public static final int RESULT_REQUEST_CODE = 103;
	/**
	 * Kept in a field so the take-photo and pick-from-album clicks and getImageToView can dismiss
	 * the popup that initPopupPhoto last built.
	 */
	private PopupWindow mPopupPhoto = null;
	/**
	 * Set once a cropped image has been saved; it decides whether getRequestParams attaches the thumb.
	 */
	private boolean avaterFlag = false;
	private DBAdapter dBAdapter;
	private DoCacheUtil doCache;
	/**
	 * Provinces read from the database, with a pid 0 placeholder inserted at index 0 by
	 * initalTitle; the province wheel position indexes straight into this list.
	 */
	private List<ProvincesInfo> pDatas;
	private WheelView wv_provice, wv_city;
	private List<WineCategory> categoryData = new ArrayList<WineCategory>();
	/**
	 * Category wheels, created again by initPopupCategory each time the popup opens; its dismiss
	 * handler reads their positions.
	 */
	private WheelView type, wine;
	private boolean isShow = false;
	/**
	 * Wine and type wheel positions saved by the last category popup dismissal; both stay -1 until
	 * one happens.
	 */
	private int[] selectedCategory = { -1, -1 };
	/**
	 * Cleared when the submit dialog opens and set again when that dialog is closed by its
	 * dismiss-only button or when the post ends, so only one prompt or request runs at a time.
	 */
	private boolean isComplete = true;
	/**
	 * Shared HTTP client; loadCategoryData replaces it with a new instance before each category
	 * fetch.
	 */
	private AsyncHttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The client, cache and database adapter are created before the views are bound;
		// getRequestParams later uses dBAdapter for id lookups and doCache for the user record.
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.send_command);
		client = new AsyncHttpClient();
		doCache = DoCacheUtil.get(SendCommandActivity.this);
		dBAdapter = DBAdapter.createDBAdapter(SendCommandActivity.this);

		initalTitle();
		initalUiData();
	}

	View backImg;
	TextView titleText;
	TextView rightText;

	/**
	 * Besides the title bar, this binds every form view, routes their clicks to onClick and loads
	 * the province list.
	 */
	private void initalTitle() {
		backImg = super
				.findViewById(R.id.activity_base_back_id);
		titleText = (TextView) super
				.findViewById(R.id.activity_base_title_id);
		rightText = (TextView) super
				.findViewById(R.id.activity_base_right_id);

		this.avatar = (ImageView) super
				.findViewById(R.id.send_command_upload_img_icon_id);
		this.contentEdit = (EditText) super
				.findViewById(R.id.send_demand_content);
		// The activity itself watches the content field so the clear button is visible only while
		// the field holds text.
		this.contentEdit.addTextChangedListener(this);
		this.nameEdit = (EditText) super.findViewById(R.id.send_demand_name);
		this.nameEdit.setOnEditorActionListener(new EditTextClickListener());
		this.countryEdit = (EditText) super
				.findViewById(R.id.send_demand_country);
		this.areaEdit = (EditText) super.findViewById(R.id.send_demand_area);
		this.varityEdit = (EditText) super
				.findViewById(R.id.send_demand_putao_varity);
		this.numEdit = (EditText) super.findViewById(R.id.send_demand_num);
		this.categoryText = (RelativeLayout) super
				.findViewById(R.id.send_demand_category);
		this.deliverPositionText = (RelativeLayout) super
				.findViewById(R.id.send_demand_deliver_position);
		category_text = (TextView) findViewById(R.id.category_text);
		delete_text_btn = (ImageView) findViewById(R.id.deletete_text_btn);
		deliver_position_text = (TextView) findViewById(R.id.deliver_position_text);

		deliverPositionText.setOnClickListener(this);
		delete_text_btn.setOnClickListener(this);
		avatar.setOnClickListener(this);
		backImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
		categoryText.setOnClickListener(this);
		this.pDatas = DBAdapter.createDBAdapter(SendCommandActivity.this)
				.getData();

		// placeholder entry meaning "no delivery place selected"
		ProvincesInfo info = new ProvincesInfo();
		info.setPid(0);
		info.setPname("无");
		info.setCitys(new ArrayList<AeraInfo>());
		// Index 0 is also what the city wheel shows first, with an empty city list, so dismissing
		// the place popup without scrolling clears the delivery label.
		pDatas.add(0, info);
	}

	private void initalUiData() {
		this.titleText.setText("发布需求");
	}

	/**
	 * Attached only to the name field; the done action just prints to standard output.
	 */
	public class EditTextClickListener implements OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false keeps the default editor handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				System.out.println("je");
			}
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// One handler serves the title bar, the form rows and the photo popup items, dispatched by
		// view id; take_photo and pick_from_album only arrive after initPopupPhoto has set
		// mPopupPhoto, which those cases dismiss first.
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			HomeActivity.getInstance().colseMenu();
			finish();
			break;
		case R.id.activity_base_right_id:
			KeyBoardUtils.closeKeybords(v, SendCommandActivity.this);
			String content = this.contentEdit.getText().toString();
			String num = this.numEdit.getText().toString();
			// Content, quantity and delivery place are required and checked in that order; the
			// first empty one gives a toast and stops the submit.
			if (TextUtils.isEmpty(content)) {
				showToast("请填写采购信息");
				return;
			} else if (TextUtils.isEmpty(num)) {
				showToast("请填写交易数量");
				return;
			} else if (TextUtils.isEmpty(this.deliver_position_text.getText()
					.toString().trim())) {
				showToast("请选择交货地");
				return;
			}

			// A second tap while the dialog or request is pending finds isComplete false and does
			// nothing.
			if (isComplete) {
				isComplete = false;
				// The labels are passed so that the confirm-listener slot carries the button that
				// only closes the dialog and the cancel-listener slot carries the button that
				// submits.
				initDialog("确认发布您的采购信息",
						new CustomDialog.OnCancelLisenter() {

							@Override
							public void onClick(CustomDialog dialog, View v) {
								if (dialog != null) {
									dialog.dismiss();

								}
								submitDemand();
							}
						}, "取消", "确认");
			}
			break;
		case R.id.deletete_text_btn:
			contentEdit.setText("");
			break;
		case R.id.take_photo:
			mPopupPhoto.dismiss();
			ImageUtils.createHeadSDCardDir();
			// The camera writes the full picture to DCIM/Camera/upload.jpg on external storage;
			// onActivityResult reopens that same path for cropping.
			Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory() + "/DCIM/Camera",
					"upload.jpg")));
			startActivityForResult(intent_camera, CAMERA_REQUEST_CODE);
			break;
		case R.id.pick_from_album:
			mPopupPhoto.dismiss();
			// ACTION_GET_CONTENT with an image type lets the user pick from any image provider;
			// the returned URI is turned into a file path in onActivityResult.
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); 
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case R.id.send_command_upload_img_icon_id:
			KeyBoardUtils.closeKeybord(contentEdit, SendCommandActivity.this);
			initPopupPhoto(v);
			break;
		case R.id.send_demand_category:
			KeyBoardUtils.closeKeybords(v, SendCommandActivity.this);
			showCategoryData(v);
			break;
		case R.id.send_demand_deliver_position:
			KeyBoardUtils.closeKeybords(v, SendCommandActivity.this);
			initPopupCity(v);
			break;
		}
	}

	private void showCategoryData(View v) {
		// isShow keeps repeated taps from starting more loads or popups. It is cleared when the
		// request ends, when the cached text is handled, and when the category popup is dismissed.
		if (!isShow) {
			isShow = true;
			String json = doCache.getAsString(CACHE_NAME);
			// With no cached reply, the popup appears only after the download succeeds, through
			// handleResult.
			if (json == null) {
				loadCategoryData(v);
			} else {
				isShow = false;
				handleResult(json);
			}
		}
	}

	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@SuppressLint("InflateParams")
	public void initPopupPhoto(View v) {
		View popup = getLayoutInflater().inflate(
				R.layout.popup_register_photo, null);
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		mPopupPhoto = new PopupWindow(popup, w, h, true);
		mPopupPhoto.setTouchable(true);
		mPopupPhoto.setOutsideTouchable(true);

		mPopupPhoto.setBackgroundDrawable(new BitmapDrawable());

		mPopupPhoto.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);

		// Closing the popup by any route restores the window alpha through PopupDismissListener.
		mPopupPhoto.setOnDismissListener(new PopupDismissListener());
		TextView takePhoto = (TextView) popup.findViewById(R.id.take_photo);
		TextView pickFromAlbum = (TextView) popup
				.findViewById(R.id.pick_from_album);
		LinearLayout cancel = (LinearLayout) popup
				.findViewById(R.id.cancal_upload);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
					mPopupPhoto.dismiss();
				}
			}
		});
		// Both source items share the activity's onClick, which dismisses this popup before
		// starting the camera or gallery.
		takePhoto.setOnClickListener(this);
		pickFromAlbum.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is checked for RESULT_OK, while the gallery and crop results are
		// checked only for non-null data; both sources feed startPhotoZoom, and the crop result
		// goes to getImageToView.
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/DCIM/Camera/" + "upload" + ".jpg");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case IMAGE_REQUEST_CODE:
			if (data != null) {
				try {
					// UriUtils resolves the picked URI to a file path; any exception here is
					// caught and printed, and then no crop starts.
					String path = UriUtils.getPath(SendCommandActivity.this,
							data.getData());
					startPhotoZoom(Uri.fromFile(new File(path)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks a crop activity for a square 320 by 320 image returned inline, which is why
	 * getImageToView reads the bitmap from the data extra rather than from a file.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true); // 黑边
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Shows the cropped bitmap, or the default upload icon when the extra holds none, then writes
	 * the bitmap to the upload file.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				Drawable drawable = new BitmapDrawable(photo);
				avatar.setImageDrawable(drawable);
			} else {
				avatar.setImageResource(R.drawable.upload_pic_icon);
			}
			// getRequestParams uploads this saved file as "thumb" once avaterFlag is set.
			ImageUtils.saveBitmap2SDCard(ImageUtils.getUploadFile(), photo);
			avaterFlag = true;
			if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
				mPopupPhoto.dismiss();
			}
		}
	}

	/**
	 * Only restores full window alpha; used by the photo popup.
	 */
	class PopupDismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	/**
	 * Posts the fields built by getRequestParams. The reply is JSON with code and msg: 0 leads to
	 * submitSuccess, 99 hands off to RemoteLoginUtil, and any other code shows msg as a toast.
	 */
	public void submitDemand() {
		client.post(UrlFactory.demandAdd, getRequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// isComplete is reset on success, failure and finish, so a new submit is
						// possible however the request ends.
						isComplete = true;
						String result = new String(responseBody);
						try {
							JSONObject object = new JSONObject(result);
							int errorCode = object.getInt("code");
							String message = object.getString("msg");

							switch (errorCode) {
							case 0:
								submitSuccess();
								break;
							/*******************
							 * 99 异地登录处理
							 ********************/
							case 99:
								RemoteLoginUtil util = new RemoteLoginUtil();
								util.remoteLoginToDo(SendCommandActivity.this);
								break;
							default:
								showToast(message);
								break;
							}
						} catch (JSONException e) {
							// A reply that is not JSON or lacks code or msg is only printed, with
							// nothing shown to the user.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						isComplete = true;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						isComplete = true;
					}
				});
	}

	/**
	 * Reuses the province and city popup layout, putting wine and type on its two wheels.
	 * categoryData must already hold the placeholder at index 0, since the type wheel starts on
	 * that entry's empty list and is refilled whenever the wine wheel moves.
	 */
	private void initPopupCategory() {
		View popup = getLayoutInflater().inflate(
				R.layout.popup_register_city, null);
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		PopupWindow mPopup = new PopupWindow(popup, w, h, true);
		mPopup.setOutsideTouchable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable());

		// The window is dimmed before the popup is shown, and the dismiss handler restores it.
		backgroundAlpha(0.5f);

		mPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				isShow = false;
				backgroundAlpha(1.0f);
				// Leaving the wine wheel on the placeholder clears the label and returns before
				// selectedCategory is touched.
				String name = categoryData.get(wine.getCurrentItem())
						.getName();
				if (name == null || "无".equals(name)) {
					category_text.setText("");
					return;
				}
				String wineStr = categoryData.get(wine.getCurrentItem())
						.getName();
				String typeStr = "";
				// A negative type position leaves typeStr empty, so the positions are still stored
				// below but the label keeps its previous text.
				if (type.getCurrentItem() >= 0) {
					typeStr = categoryData.get(wine.getCurrentItem())
							.getType().get(type.getCurrentItem());
				}
				// The indices are stored even when the label is not updated below. getRequestParams
				// still requires a two-word label before sending them.
				selectedCategory[0] = wine.getCurrentItem();
				selectedCategory[1] = type.getCurrentItem();
				if (TextUtils.isEmpty(wineStr) || TextUtils.isEmpty(typeStr)) {
					return;
				}

				// Equal names are shown once, so getRequestParams sees a one-word label and sends no
				// category.
				if (wineStr.equals(typeStr)) {
					category_text.setText(wineStr);
				} else {
					// For wine "Red" and type "Dry" the label becomes "Red Dry", which
					// getRequestParams splits into two words.
					category_text.setText(wineStr + " " + typeStr);
				}
			}
		});
		wine = (WheelView) popup.findViewById(R.id.wv_province);
		type = (WheelView) popup.findViewById(R.id.wv_city);

		wine.setLightBar(false);
		wine.setAdapter(new WineCategoryWheelAdapter(this, categoryData));
		type.setLightBar(false);
		type.setAdapter(new CommonStringWheelAdapter(this, categoryData.get(0)
				.getType()));

		wine.setOnWheelItemChangeListener(new OnWheelItemChangeListener() {

			@Override
			public void onSelectedItemChanged(WheelView wheel, int lastpos,
					int newpos) {
				// Each wine carries its own type list; resetting to position 0 keeps the type
				// wheel inside the new list.
				List<String> types = categoryData.get(newpos).getType();
				type.setAdapter(new CommonStringWheelAdapter(
						SendCommandActivity.this, types));
				type.setCurrentItem(0);
			}
		});
		mPopup.showAtLocation(category_text, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Downloads the category list; on success the text goes through handleResult, which caches and
	 * shows it, and on failure only isShow is cleared so a later tap can retry.
	 */
	public void loadCategoryData(View v) {
		String url = UrlFactory.wineCategory;
		client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				isShow = false;
				String result = new String(responseBody);
				handleResult(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				isShow = false;
			}

		});
	}

	/**
	 * Shared by the cache and network paths. It parses code and msg; code 0 rebuilds categoryData
	 * and opens the popup, any other code shows msg, and malformed text shows a parse-error toast.
	 */
	protected void handleResult(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int errorCode = object.getInt("code");
			String message = object.getString("msg");
			switch (errorCode) {
			case 0:
				List<WineCategory> data = JSON.parseArray(object.getJSONArray(
						"data").toString(), WineCategory.class);
				// Only a reply that parsed is cached, so later opens of the picker skip the
				// network and use this text.
				doCache.put(CACHE_NAME, json);
				// first entry stands for "no category"
				WineCategory cate = new WineCategory();
				cate.setName("无");
				cate.setType(new ArrayList<String>());
				// Clearing first keeps repeated loads from stacking entries. The placeholder must
				// stay at index 0, because getRequestParams subtracts one from the wine index.
				categoryData.clear();
				categoryData.add(cate);
				categoryData.addAll(data);
				// categoryData holds at least the placeholder at this point.
				if (!CollectionUtils.isEmpty(categoryData)) {
					initPopupCategory();
				}
				break;
			default:
				showToast(message);
				break;
			}
		} catch (JSONException e) {
			showToast("解析错误");
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// This and onTextChanged both set the clear button's visibility from whether the content
		// field has text; emptying the field through the clear button hides it again by the same
		// path.
		if (editable.length() != 0) {
			delete_text_btn.setVisibility(View.VISIBLE);
		} else {
			delete_text_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(s)) {
			delete_text_btn.setVisibility(View.VISIBLE);
		} else {
			delete_text_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * confirmTitle labels the button whose handler only dismisses and resets isComplete, while
	 * cancelTitle labels the button that runs the given listener.
	 */
	public void initDialog(String title, OnCancelLisenter listener,
			String confirmTitle, String cancelTitle) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setContent(title)
				.setOnConfirmLisenter(confirmTitle,
						new CustomDialog.OnConfirmLisenter() {

							@Override
							public void onClick(CustomDialog dialog, View v) {
								// isComplete is reset only when a dialog instance is passed in.
								if (dialog != null) {
									dialog.dismiss();
									isComplete = true;
								}
							}
						}).setOnCancelLisenter(cancelTitle, listener).create()
				.show();
	}

	@SuppressLint("InflateParams")
	private void initPopupCity(View v) {
		View popup = getLayoutInflater().inflate(
				R.layout.popup_register_city, null);
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		PopupWindow mPopup = new PopupWindow(popup, w, h, true);
		mPopup.setOutsideTouchable(false);
		mPopup.setBackgroundDrawable(new BitmapDrawable());

		mPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);

		mPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
				int pIndex = wv_provice.getCurrentItem();
				int cIndex = wv_city.getCurrentItem();
				// A placeholder province or a negative city position clears the label, which then
				// fails the delivery-place check in onClick.
				if (pDatas.get(pIndex).getPid() == 0 || cIndex < 0) {
					deliver_position_text.setText("");
					return;
				}
				List<AeraInfo> citys = pDatas.get(pIndex).getCitys();
				String pName = pDatas.get(wv_provice.getCurrentItem())
						.getPname();
				String cName = citys.get(cIndex).getName();
				String result = pName;
				// A city that shares its province's name is shown once; getRequestParams relies on this
				// one-word form.
				if (!pName.equals(cName))
					result = result + " " + cName;
				deliver_position_text.setText(result);
			}
		});

		wv_provice = (WheelView) popup.findViewById(R.id.wv_province);
		wv_city = (WheelView) popup.findViewById(R.id.wv_city);

		wv_provice.setLightBar(false);
		wv_provice
				.setAdapter(new ProvinceWheelAdapter(this, pDatas));
		wv_city.setAdapter(new CityWheelAdapter(this, pDatas.get(0).getCitys()));
		wv_city.setLightBar(false);

		wv_provice.setOnWheelItemChangeListener(new OnWheelItemChangeListener() {

			@Override
			public void onSelectedItemChanged(WheelView wheel, int lastpos,
					int newpos) {
				List<AeraInfo> citys = pDatas.get(newpos)
						.getCitys();
				wv_city.setAdapter(new CityWheelAdapter(
						SendCommandActivity.this, citys));
				// Resetting to position 0 keeps the city wheel inside the new province's list.
				wv_city.setCurrentItem(0);
			}
		});
	}

	/**
	 * Reads every form field fresh and adds only non-empty ones. The user id and key come from the
	 * cached userInfo object when present, and the delivery and category ids are derived by
	 * splitting their labels on spaces.
	 */
	public RequestParams getRequestParams() {
		String content, name, country, area, variety, num;
		content = contentEdit.getText().toString();
		name = nameEdit.getText().toString();
		country = countryEdit.getText().toString();
		area = areaEdit.getText().toString();
		variety = varityEdit.getText().toString();
		num = numEdit.getText().toString();
		// After trim, an empty label splits into a one-element array holding an empty string.
		String[] deliverPos = deliver_position_text.getText().toString().trim()
				.split(" ");
		String[] categoryWords = category_text.getText().toString().trim()
				.split(" ");
		RequestParams params = new RequestParams();

		UserInfo info = (UserInfo) doCache.getAsObject("userInfo");
		if (info != null) {
			params.put("id", info.getId());
			params.put("key", info.getKey());
		}

		if (!TextUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!TextUtils.isEmpty(country)) {
			params.put("country", country);
		}
		if (!TextUtils.isEmpty(name)) {
			params.put("name", name);
		}
		if (!TextUtils.isEmpty(area)) {
			params.put("area", area);
		}
		if (!TextUtils.isEmpty(variety)) {
			params.put("variety", variety);
		}
		if (!TextUtils.isEmpty(num)) {
			params.put("num", num);
		}
		if (avaterFlag) {
			try {
				params.put("thumb", ImageUtils.getUploadFile());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Two words are province then city, each looked up by name; the pair is sent only when
		// neither lookup returns -1.
		if (deliverPos.length > 1) {
			int dPid = dBAdapter.getProvinceId(deliverPos[0]);
			int dCid = dBAdapter.getCityId(deliverPos[1]);
			if (dPid != -1 && dCid != -1) {
				params.put("pid", dPid);
				params.put("cid", dCid);
			}
		} else if (deliverPos.length == 1) {
			// A one-word label is the case where city and province share a name, so the same text
			// is looked up in both tables and the ids are sent without a -1 check.
			String cName = deliver_position_text.getText().toString().trim();
			int cid = dBAdapter.getCityId(cName);
			int pid = dBAdapter.getProvinceId(cName);
			params.put("pid", pid);
			params.put("cid", cid);
		}
		// Category ids are sent only with a two-word label and both positions set; for wine
		// position 3 and type position 2 the request carries wine 2 and type 2.
		if (categoryWords.length > 1 && selectedCategory[0] != -1
				&& selectedCategory[1] != -1) {

			// index 0 of categoryData is the "no category" entry
			params.put("wine",
					selectedCategory[0] - 1);
			params.put("type", selectedCategory[1]);
		}
		return params;
	}

	/**
	 * Shows a notice whose one button opens ShowDemandActivity in MY_DEAMAND mode, closes this
	 * screen and deletes the upload file if it exists.
	 */
	public void submitSuccess() {
		initConfirmDiaLog("您的采购需求已经成功发布,需求有效期为48个小时",
				new CustomDialogOne.OnConfirmLisenter() {

					@Override
					public void onClick(CustomDialogOne dialog, View v) {
						Intent intent = new Intent(SendCommandActivity.this,
								ShowDemandActivity.class);
						intent.putExtra("type", ShowDemandActivity.MY_DEAMAND);
						startActivity(intent);
						finish();
						if (ImageUtils.getUploadFile().exists()) {
							ImageUtils.getUploadFile().delete();
						}
					}
				});
	}

	public void initConfirmDiaLog(String title,
			CustomDialogOne.OnConfirmLisenter listener) {
		// The single-button dialog is marked non-cancelable before it is shown.
		CustomDialogOne.Builder builder = new CustomDialogOne.Builder(this);
		builder.setContent(title).setOnConfirmLisenter("确定", listener).create()
				.setCancelable(false).show();
	}
}
