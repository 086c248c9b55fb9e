/*
 * Shows one demand: its image, summary lines, the owner's profile, the remaining time and the list
 * of offers made on it. loadData fetches the detail by demand id, adding the user's id and key
 * when logged in. handleResult parses the response into data, fills the header through sethead,
 * and rebuilds the offer list with the user's own offer first. The offer button depends on login
 * state, ownership and do_status. The class also runs a photo flow: setOfferImage opens a popup
 * for the camera or gallery, the chosen image goes to a 320×320 crop, and the cropped bitmap is
 * stored and saved before UpImageDialog opens. imagePath carries the camera file from launch to
 * result and is kept across recreation.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavazo.circledimageview.CircledImageView;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.adapter.DemandDetailAdapter;
import com.dradevel.cn.dialog.DealOfferDialog;
import com.dradevel.cn.dialog.UpImageDialog;
import com.dradevel.cn.entity.DemandDetailEntity;
import com.dradevel.cn.entity.DemandDetailListEntity;
import com.dradevel.cn.utils.ApplicationUtils;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DealOfferUtils;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.FileUtils;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.dradevel.cn.utils.ImageUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.SDCardUtils;
import com.dradevel.cn.utils.UriUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;
import com.dradevel.cn.view.ExpandListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandDetailActivity extends BaseNewActivity implements
		OnClickListener {
	private LinearLayout ll_item_user;
	private ExpandListView lv_detail;

	/**
	 * Stays null until a detail response parses; click handlers test it before use.
	 */
	private DemandDetailEntity data;
	/**
	 * Shared with the adapter and refilled in place on each successful load, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<DemandDetailListEntity> datas = new ArrayList<DemandDetailListEntity>();
	private DemandDetailAdapter adapter;
	private ImageView demand_image;

	private CircledImageView iv_user_icon;
	private RatingBar iv_user_ratingbar;
	private TextView tv_demo1, tv_demo2, tv_user_name, tv_user_company,
			iv_user_dealnumber, iv_user_score, demand_left_time,
			demand_content, tv_offer_number, tv_data_no;
	private ImageView iv_user_sex, iv_user_v;
	private Button btn_offer;
	private String demand_id;
	private PopupWindow mPopup;
	private PopupWindow mPopupPhoto;
	/**
	 * Set when the camera is launched and read back in onActivityResult to locate the captured
	 * file.
	 */
	private String imagePath;

	/**
	 * The three request codes tell the camera, gallery and crop results apart in onActivityResult.
	 */
	public static final int CAMERA_REQUEST_CODE = 101;
	public static final int IMAGE_REQUEST_CODE = 102;
	public static final int RESULT_REQUEST_CODE = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.activity_demand_detail);
		// initParam must come first because it sets the demand id and the image loader that
		// loadData and sethead use. initView must precede initData, which attaches the adapter to
		// lv_detail.
		initParam();
		initTitle();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera's photo path, for a screen made anew while the camera is open.
		outState.putString("imagePath", imagePath);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		btn_offer = (Button) findViewById(R.id.btn_offer);
		ll_item_user = (LinearLayout) findViewById(R.id.ll_item_user);
		lv_detail = (ExpandListView) findViewById(R.id.lv_detail);
		lv_detail.setFocusable(false);
		demand_image = (ImageView) findViewById(R.id.demand_image);
		iv_user_icon = (CircledImageView) findViewById(R.id.iv_user_icon);
		iv_user_icon.setOval(true);
		iv_user_ratingbar = (RatingBar) findViewById(R.id.iv_user_ratingbar);
		tv_demo1 = (TextView) findViewById(R.id.tv_demo1);
		tv_demo2 = (TextView) findViewById(R.id.tv_demo2);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_company = (TextView) findViewById(R.id.tv_user_company);
		iv_user_dealnumber = (TextView) findViewById(R.id.iv_user_dealnumber);
		iv_user_score = (TextView) findViewById(R.id.iv_user_score);
		iv_user_sex = (ImageView) findViewById(R.id.iv_user_sex);
		iv_user_v = (ImageView) findViewById(R.id.iv_user_v);
		demand_left_time = (TextView) findViewById(R.id.demand_left_time);
		demand_content = (TextView) findViewById(R.id.demand_content);
		tv_offer_number = (TextView) findViewById(R.id.tv_offer_number);
		tv_data_no = (TextView) findViewById(R.id.tv_data_no);
	}

	private void setListener() {
		ll_item_user.setOnClickListener(this);
		demand_image.setOnClickListener(this);
	};

	private void initTitle() {
		((TextView) findViewById(R.id.activity_base_title_id)).setText("需求详情");
		findViewById(R.id.activity_base_right_id).setVisibility(View.GONE);
		findViewById(R.id.activity_base_back_id).setOnClickListener(this);
	}

	private void initParam() {
		demand_id = getIntent().getStringExtra("demand_id");
		// Sets the inherited imageLoader field, which sethead uses for both the demand image and
		// the avatar.
		imageLoader = ImageLoaderUtil.getImageLoader();
		ImageLoaderUtil.setLoadindImage(R.drawable.ic_launcher);
	}

	private void initData() {
		adapter = new DemandDetailAdapter(this, datas);
		lv_detail.setAdapter(adapter);
		loadData();
	}

	/**
	 * Requires data and its user_info to be non-null; it is only called from handleResult after
	 * parsing.
	 */
	public void sethead() {
		imageLoader.displayImage(data.getImage(), demand_image);
		String demo1 = DemandUtils.showDemandDemo1(data.getName(),
				data.getCountry(), data.getArea(), data.getWine(),
				data.getType(), data.getVariety());
		tv_demo1.setText(demo1);
		String demo2 = DemandUtils.showDemandDemo2(data.getNum(),
				data.getDelivery_address());
		tv_demo2.setText(demo2);
		demand_content.setText(data.getContent());

		imageLoader.displayImage(data.getUser_info().getAvatar(),
				iv_user_icon);
		tv_user_name.setText(data.getUser_info().getUname());
		tv_user_company.setText(data.getUser_info().getCname());
		iv_user_dealnumber.setText("成交" + data.getUser_info().getDeal_num()
				+ "笔");
		// Any sex value other than "男" gets the woman icon; a vip value of "0" hides the V badge,
		// and any other value shows it.
		if (data.getUser_info().getSex().equals("男")) {
			iv_user_sex.setImageResource(R.drawable.man);
		} else {
			iv_user_sex.setImageResource(R.drawable.woman);
		}
		if (data.getUser_info().getVip().equals("0")) {
			iv_user_v.setVisibility(View.GONE);
		} else {
			iv_user_v.setVisibility(View.VISIBLE);
		}
		// The same converted score feeds both the rating bar and the numeric label.
		float score = DemandUtils.setScore(data.getUser_info().getScore());
		iv_user_ratingbar.setRating(score);
		iv_user_score.setText(score + "");
		demand_left_time.setText(data.getLeft_time());

		tv_offer_number.setText(data.getPrice_num() + "个报价");

		UserUtils uUtils = new UserUtils(this);
		// There are three cases. A logged-in non-owner with do_status not "0" gets the active
		// style and a DealOfferDialog on click. A logged-in owner, or any user when do_status is
		// "0", gets the grey style and no listener. A guest keeps the default style and is sent to
		// login on click.
		if (uUtils.checkLogin()) {
			String user_id = uUtils.getId();
			if (!user_id.equals(data.getUser_info().getId())
					&& !"0".equals(data.getDo_status())) {
				btn_offer.setBackgroundResource(R.drawable.yanzheng_bg);
				btn_offer.setTextColor(getResources().getColor(
						R.color.blue_color));
				btn_offer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DealOfferDialog d = new DealOfferDialog(
								DemandDetailActivity.this, data.getId());
						d.show();
					}
				});
			} else {
				btn_offer.setBackgroundResource(R.drawable.demand_offer_no);
				btn_offer.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_offer.setOnClickListener(null);
			}
		} else {
			btn_offer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toLogin();
				}
			});
		}
		// The label depends only on do_status: "0" reads as already offered, whatever the login
		// state.
		if ("0".equals(data.getDo_status())) {
			btn_offer.setText("已报价");
		} else {
			btn_offer.setText("我要报价");
		}
	}

	@SuppressLint("InflateParams")
	public void initPopup(View parent) {
		if (mPopup == null) {
			View view = this.getLayoutInflater().inflate(
					R.layout.popup_demand_offer, null);
			int width = (int) getResources().getDimension(R.dimen.space_522);
			mPopup = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT,
					true);
			mPopup.setTouchable(true);
			mPopup.setOutsideTouchable(true);
			// The empty background lets outside touches dismiss the popup; the dismiss listener
			// then undims the window for that path too.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1.0f);
				}
			});
		}
		if (mPopup.isShowing()) {
			mPopup.dismiss();
			backgroundAlpha(1.0f);
		} else {
			mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
			backgroundAlpha(0.5f);
		}
	}

	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		case R.id.ll_item_user:
			// The owner row does nothing until the demand has loaded.
			if (data != null) {
				Intent intent = new Intent(this, DemandInfoActivity.class);
				intent.putExtra("oid", data.getUser_info().getId());
				startActivity(intent);
			}
			break;
		case R.id.demand_image:
			ImageView imageHead = (ImageView) v;
			if (data != null) {
				int[] positions = new int[2];
				// The image's on-screen position and size go to the full-screen viewer so it can
				// start from where the image sits.
				imageHead.getLocationOnScreen(positions);
				Intent intent = new Intent(this,
						FullScreenOneImageActivity.class);
				intent.putExtra("url", data.getImage());
				intent.putExtra("locationX", positions[0]);
				intent.putExtra("locationY", positions[1]);
				intent.putExtra("width", imageHead.getWidth());
				intent.putExtra("height", imageHead.getHeight());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	public void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		UserUtils utils = new UserUtils(this);
		Map<String, Object> params = new HashMap<String, Object>();
		// is_home is always "1"; id and key are added only for a logged-in user.
		params.put("did", demand_id);
		params.put("is_home", "1");
		if (utils.checkLogin()) {
			params.put("id", utils.getId());
			params.put("key", utils.getKey());
		}
		String url = UrlFactory.formatUrl(UrlFactory.DEMAND_DETAIL, params);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				handleResult(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	private void handleResult(String json) {
		// Code 99 hands control to RemoteLoginUtil and skips parsing; otherwise only responses
		// that ParserUtils accepts are parsed.
		if (ParserUtils.getCode(json) == 99) {
			RemoteLoginUtil remoteUtils = new RemoteLoginUtil();
			remoteUtils.remoteLoginToDo(this);
		} else if (ParserUtils.isOK(json)) {
			try {
				JSONObject root = new JSONObject(json);
				JSONObject jsonData = root.getJSONObject("data");
				// Maps the "data" object onto DemandDetailEntity with fastjson; a JSON error is
				// only printed, leaving the screen as it was.
				data = JSON.parseObject(jsonData.toString(),
						DemandDetailEntity.class);
				if (data != null) {
					sethead();
					DemandDetailListEntity myDeal = data.getMy_deal();
					List<DemandDetailListEntity> beans = data.getDeal_list();
					// Clearing first keeps a reload from duplicating rows. The user's own offer,
					// if any, is placed ahead of the others, and either part may be absent.
					datas.clear();
					if (myDeal != null) {
						datas.add(myDeal);
					}
					if (!CollectionUtils.isEmpty(beans)) {
						datas.addAll(beans);
					}
					// With no offers at all, the placeholder text replaces the list.
					if (CollectionUtils.isEmpty(datas)) {
						tv_data_no.setVisibility(View.VISIBLE);
						lv_detail.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
		// activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@SuppressLint("InflateParams")
	public void setOfferImage() {
		View view = this.getLayoutInflater().inflate(
				R.layout.popup_demand_photo, null);
		int width = LayoutParams.MATCH_PARENT;
		int height = LayoutParams.WRAP_CONTENT;
		mPopupPhoto = new PopupWindow(view, width, height, true);
		mPopupPhoto.setTouchable(true);
		mPopupPhoto.setOutsideTouchable(true);
		mPopupPhoto.setBackgroundDrawable(new BitmapDrawable());
		mPopupPhoto.showAtLocation(btn_offer, Gravity.BOTTOM, 0, 0);
		ApplicationUtils.backgroundAlpha(this, 0.5f);
		mPopupPhoto.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ApplicationUtils.backgroundAlpha(DemandDetailActivity.this,
						1.0f);
			}
		});

		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_select_photo = (TextView) view
				.findViewById(R.id.tv_select_photo);
		TextView tv_take_photo = (TextView) view
				.findViewById(R.id.tv_take_photo);

		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the picker and goes straight to UpImageDialog.
				mPopupPhoto.dismiss();
				UpImageDialog uDialog = new UpImageDialog(
						DemandDetailActivity.this);
				uDialog.show();
			}
		});

		tv_take_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageUtils.createHeadSDCardDir();
				Intent intent_camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera always writes to the fixed file SDCardUtils.getPath() +
				// "/DCIM/Camera/offer_img.jpg", so each shot replaces the previous one.
				String dirPath = SDCardUtils.getPath() + "/DCIM/Camera/";
				String filename = "offer_img" + ".jpg";
				imagePath = dirPath + filename;
				intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(imagePath)));
				startActivityForResult(intent_camera, CAMERA_REQUEST_CODE);
			}
		});

		tv_select_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*");
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				File temp = new File(imagePath);
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case IMAGE_REQUEST_CODE:
			// A cancelled gallery pick returns null data. Errors while resolving the path are
			// caught and printed, so no crop starts.
			if (data == null) {
				break;
			} else {
				try {
					String realPath = UriUtils
							.getPath(this, data.getData());
					startPhotoZoom(Uri.fromFile(new File(realPath)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The bitmap arrives in the "data" extra because startPhotoZoom asks for
					// return-data.
					Bitmap photo = extras.getParcelable("data");
					// The cropped bitmap is kept in the static DealOfferUtils.head. It is saved
					// under the same name and folder as the camera shot, replacing it.
					DealOfferUtils.head = photo;
					String bitDir = SDCardUtils.getPath() + "/DCIM/Camera";
					FileUtils.saveBitmap(DealOfferUtils.head, bitDir, "offer_img" + ".jpg");
					// The photo popup may already be closed, hence the check before dismissing.
					if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
						mPopupPhoto.dismiss();
					}
					UpImageDialog uDialog = new UpImageDialog(this);
					uDialog.show();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a square crop scaled, or scaled up, to 320×320, returned as a bitmap in the
	 * result's "data" extra and read under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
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
}
