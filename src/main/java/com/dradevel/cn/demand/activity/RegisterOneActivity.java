/*
 * Runs the first registration step, which collects an avatar, a name, a milu number, an email
 * address, a sex and a province/city, then passes them on. The avatar comes from the camera or the
 * gallery and goes through the system crop activity. onActivityResult chains these steps by
 * request code: the crop result lands in getImageToView, which sets headBitmap and writes the head
 * file. The sex and city popups write their choices into TextViews, and the city popup also
 * records pIndex and cIndex. nextStep reads those views and fields back, validates them in a fixed
 * order and builds the UserInfo sent to RegisterTwoActivity.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.CityWheelAdapter;
import com.dradevel.cn.adapter.ProvinceWheelAdapter;
import com.dradevel.cn.db.DBAdapter;
import com.dradevel.cn.entity.AeraInfo;
import com.dradevel.cn.entity.ProvincesInfo;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.HTextUtils;
import com.dradevel.cn.utils.ImageUtils;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.UriUtils;
import com.dradevel.cn.view.wheelView.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 注册页面第一步
 */
public class RegisterOneActivity extends BaseNewActivity implements View.OnClickListener {

    /**
     * onActivityResult uses these three codes to tell the returning activity apart. A camera or
     * gallery result leads into a crop request, and only the crop result updates the avatar.
     */
    public static final int CAMERA_REQUEST_CODE = 0x65;// 照相的请求码

    public static final int IMAGE_REQUEST_CODE = 0x66;// 图像的请求码
    public static final int RESULT_REQUEST_CODE = 0x67;// 裁剪的请求码

    /**
     * Shows the cropped bitmap, or the default register_photo drawable after the head file is
     * deleted.
     */
    private ImageView avatar; // 头像View

    /**
     * These are kept as fields so that onClick and getImageToView can dismiss them. They are null
     * until first shown, and each opening builds a new window that replaces the reference.
     */
    private PopupWindow mPopupPhoto = null;
    private PopupWindow mPopupSex = null;

    private EditText et_name;// 用户名
    private EditText et_milu;// 迷路号
    private EditText et_email;
    private TextView sexText;
    private TextView tv_city;

    /**
     * Non-null only after a crop returned image data. nextStep treats null as "no avatar yet", and
     * deleting the head file sets it back to null.
     */
    private Bitmap headBitmap = null; // 头像bitmap

    // 所有省
    private List<ProvincesInfo> pDatas;

    // 选中的省的位置
    private int pIndex;
    // 选中的市的位置
    private int cIndex;

    /**
     * Both wheels are rebuilt each time the city popup opens and are read by that popup's dismiss
     * listener.
     */
    private WheelView wv_provice;
    private WheelView wv_city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_1);
        // sexText is looked up in setListener rather than here, so the sex popup's handlers in
        // onClick depend on setListener having run.
        initView();
        initData();
        setListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fills pDatas before any popup can open. The city popup and nextStep index into this
        // list.
        DBAdapter db = DBAdapter.createDBAdapter(this);
        pDatas = db.getData();// 查询所有的省
        // 默认不选省
        ProvincesInfo ps = new ProvincesInfo();
        // Adds a placeholder province with pid 0 and no cities at index 0, which shifts the
        // database provinces to start at index 1. When the placeholder is selected, the city popup
        // clears the city text and nextStep stops with the choose-city message.
        ps.setPid(0);
        ps.setPname("无");
        ps.setCitys(new ArrayList<AeraInfo>());
        pDatas.add(0, ps);// 在首位加省
    }

    private void initView() {
        avatar = (ImageView) findViewById(R.id.ll_photo_imagew);
        et_name = (EditText) findViewById(R.id.et_name);
        et_milu = (EditText) findViewById(R.id.et_milu);
        et_email = (EditText) findViewById(R.id.et_email);
        tv_city = (TextView) findViewById(R.id.tv_city);
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        sexText = (TextView) findViewById(R.id.rl_sex_text);
        findViewById(R.id.tv_step).setOnClickListener(this);// 下一步
        findViewById(R.id.tv_login).setOnClickListener(this);// 放弃注册
        findViewById(R.id.ll_photo).setOnClickListener(this);// 头像
        findViewById(R.id.rl_sex).setOnClickListener(this);// 性别
        findViewById(R.id.rl_city).setOnClickListener(this);// 所在地
    }

    @Override
    public void onClick(View v) {
        // take_photo, pick_from_album, male_text, female_text and sex_cancel live in popup
        // layouts, and those popups register this activity as their click listener.
        switch (v.getId()) {
            case R.id.rl_sex:
                KeyBoardUtils.closeKeybords(v, this);
                initPopupSex(v);
                break;
            case R.id.rl_city:
                KeyBoardUtils.closeKeybords(v, this);
                initPopupCity(v);
                break;
            case R.id.ll_photo:// 头像
                KeyBoardUtils.closeKeybords(v, this);
                initPopupPhoto(v);
                break;
            case R.id.take_photo: // 拍一张
                // The camera writes the full image to DCIM/Camera/head.jpg under external storage.
                // onActivityResult rebuilds the same path, so the two must stay identical.
                ImageUtils.createHeadSDCardDir();
                Intent intent_camera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        Environment.getExternalStorageDirectory() + "/DCIM/Camera",
                        "head" + ".jpg")));
                startActivityForResult(intent_camera, CAMERA_REQUEST_CODE);
                break;
            case R.id.pick_from_album: // 选一张
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型

                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery,
                        IMAGE_REQUEST_CODE);
                break;
            case R.id.male_text:// 性别-男
                // nextStep reads this text back as the sex value, and an empty text means no sex
                // was chosen.
                sexText.setText("男");
                if (mPopupSex != null && mPopupSex.isShowing()) {
                    mPopupSex.dismiss();
                }
                break;
            case R.id.female_text:// 性别-女
                sexText.setText("女");
                if (mPopupSex != null && mPopupSex.isShowing()) {
                    mPopupSex.dismiss();
                }
                break;
            case R.id.sex_cancel:// 性别-取消
                if (mPopupSex != null && mPopupSex.isShowing()) {
                    mPopupSex.dismiss();
                }
                break;
            case R.id.tv_login: // 放弃注册
                KeyBoardUtils.closeKeybords(v, this);
                initDailog();
                break;
            case R.id.tv_step: // 下一步
                KeyBoardUtils.closeKeybords(v, this);
                nextStep();
                break;
            default:
                break;
        }
    }

    /**
     * 放弃注册
     */
    private void initDailog() {
        // Confirming dismisses the dialog and finishes this activity. Cancelling only dismisses
        // the dialog, so the entered data stays.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContent("放弃注册迷露用户吗？").setOnConfirmLisenter("放弃注册",
                new CustomDialog.OnConfirmLisenter() {
                    @Override
                    public void onClick(CustomDialog dialog, View v) {
                        dialog.dismiss();
                        RegisterOneActivity.this.finish();
                    }
                }).setOnCancelLisenter("继续注册", new CustomDialog.OnCancelLisenter() {
            @Override
            public void onClick(CustomDialog dialog, View v) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @SuppressLint("InflateParams")
    private void initPopupCity(View v) {
        View popup = getLayoutInflater()
                .inflate(
                        R.layout.popup_register_city, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;
        // This window is held only in a local variable, unlike the other popups. It closes through
        // its own dismiss handling, and at that point the selection is committed.
        final PopupWindow mPopup = new PopupWindow(popup, w, h, true);
        mPopup.setOutsideTouchable(false);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Dims the whole activity window while the popup is shown. Each popup's dismiss listener
        // restores the alpha to 1.
        backgroundAlpha(0.5f);// 值范围：0f-1.0f 默认:1.0f 完全不透明
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                // The wheel positions are stored so that nextStep can look up the province and
                // city ids later.
                pIndex = wv_provice.getCurrentItem();
                cIndex = wv_city.getCurrentItem();
                // The text is cleared when the placeholder province is chosen or the city wheel
                // reports a negative position. nextStep then sees an empty city and rejects the
                // form.
                if (pDatas.get(pIndex).getPid() == 0 || cIndex < 0) {
                    tv_city.setText("");
                    return;
                }
                List<AeraInfo> citys = pDatas.get(pIndex).getCitys();
                String pName = pDatas.get(pIndex).getPname();
                String cName = citys.get(cIndex).getName();
                // A city that has the same name as its province is shown once. For province "A"
                // with city "A" the text is "A"; for city "B" it is "A B".
                if (!pName.equals(cName)) {
                    pName += " " + cName;
                }
                tv_city.setText(pName);
            }
        });
        // The wheels are looked up after the dismiss listener is set. That is safe because the
        // listener only runs on a later dismissal.
        wv_provice = (WheelView) popup.findViewById(R.id.wv_province);
        wv_city = (WheelView) popup.findViewById(R.id.wv_city);
        wv_provice.setLightBar(false);
        wv_provice.setAdapter(new ProvinceWheelAdapter(this, pDatas));
        // The city wheel starts with the placeholder's empty city list, which matches the province
        // wheel's first entry.
        wv_city.setAdapter(new CityWheelAdapter(this, pDatas.get(0)
                .getCitys()));
        wv_city.setLightBar(false);
        wv_provice.setOnWheelItemChangeListener(new WheelView.OnWheelItemChangeListener() {
            @Override
            public void onSelectedItemChanged(WheelView wheel, int lastpos, int newpos) {
                // Each province change swaps in that province's cities and moves back to the first
                // city. This keeps cIndex an index into the list of the province at pIndex.
                List<AeraInfo> citys = pDatas.get(newpos).getCitys();
                wv_city.setAdapter(new CityWheelAdapter(
                        RegisterOneActivity.this, citys));
                wv_city.setCurrentItem(0);
            }
        });
    }

    /**
     * 下一步
     */
    private void nextStep() {
        // Checks run in order, and the first failure shows its toast and stops. Empty email is
        // checked before the city, but the email format is checked only after the city. The city
        // text is non-empty only after a dismissal with a real province and a non-negative city
        // position, so the else branch indexes pDatas with valid choices.
        File head = ImageUtils.getHeadFile();
        String name = et_name.getText().toString().trim();
        String milu = et_milu.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String sex = sexText.getText().toString().trim();
        String city = tv_city.getText().toString().trim();
        if (headBitmap == null) {
            showToast("请上传头像");
        } else if (TextUtils.isEmpty(name)) {
            showToast("用户名不能为空");
        } else if (TextUtils.isEmpty(milu)) {
            showToast("米露号不能为空");
        } else if (!HTextUtils.verityMilu(milu)) {
            showToast("迷露号为12位字母或数字");
        } else if (TextUtils.isEmpty(sex)) {
            showToast("请选择性别");
        } else if (TextUtils.isEmpty(email)) {
            showToast("邮箱不能为空");
        } else if (TextUtils.isEmpty(city)) {
            showToast("请选择所在城市");
        } else if (!HTextUtils.verityEmail(email)) {
            showToast("邮箱格式不对");
        } else {
            // Turns the numeric province id into a string by concatenation, so pid 5 becomes "5".
            // The city id is taken from the selected province's list at cIndex.
            String pId = pDatas.get(pIndex).getPid() + "";
            String cId = pDatas.get(pIndex).getCitys().get(cIndex).getId();
            UserInfo info = new UserInfo();
            info.setName(name);
            info.setMilu(milu);
            info.setSex(sex);
            // Sends the path of the head file that getImageToView saved the cropped bitmap into,
            // not the bitmap itself.
            info.setHead(head.getAbsolutePath());
            info.setCity_id(cId);
            info.setProvince_id(pId);
            info.setEmail(email);
            Intent intent = new Intent(this, RegisterTwoActivity.class);
            intent.putExtra("info", info);
            startActivity(intent);
        }
    }

    @SuppressLint("InflateParams")
    public void initPopupPhoto(View v) {
        View popup = getLayoutInflater()
                .inflate(
                        R.layout.popup_register_photo, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Each opening creates a new window and overwrites the field. With outside touches allowed
        // and a non-null background drawable, tapping outside also dismisses it.
        mPopupPhoto = new PopupWindow(popup, w, h, true);
        // 允许弹出窗口可以点击
        mPopupPhoto.setTouchable(true);
        // 设置可以允许在窗口之外触摸
        mPopupPhoto.setOutsideTouchable(true);
        mPopupPhoto.setBackgroundDrawable(new BitmapDrawable());
        mPopupPhoto.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);// 值范围：0f-1.0f 默认:1.0f 完全不透明
        mPopupPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        TextView takePhoto = (TextView) popup
                .findViewById(R.id.take_photo);// 拍一张
        TextView pickFromAlbum = (TextView) popup
                .findViewById(R.id.pick_from_album);// 从相册中选取
        LinearLayout cancel = (LinearLayout) popup.findViewById(R.id.cancal_upload);
        TextView photo_delete = (TextView) popup
                .findViewById(R.id.photo_delete);
        // 删除头像
        photo_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the saved head file is checked here; headBitmap is not. If no file exists,
                // nothing else changes.
                File file = ImageUtils.getHeadFile();
                boolean isDelete;
                if (!file.exists()) {
                    showToast("您还没有上传头像");
                } else {
                    // The saved head file is removed, the avatar view goes back to the default
                    // image and the avatar counts as not chosen again.
                    isDelete = file.delete();
                    if (isDelete) {
                        headBitmap = null;
                        avatar.setImageResource(R.drawable.register_photo);
                        showToast("删除成功");
                    } else {
                        showToast("删除失败");
                    }
                }
                // The popup is dismissed whether or not the deletion succeeded, which also
                // restores the window alpha.
                if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
                    mPopupPhoto.dismiss();
                }
            }
        });
        // 取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
                    mPopupPhoto.dismiss();
                }
            }
        });

        // Taking or picking a photo leaves this popup open. getImageToView dismisses it once a
        // cropped image arrives.
        takePhoto.setOnClickListener(this);
        pickFromAlbum.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    public void initPopupSex(View v) {
        View popup = getLayoutInflater()
                .inflate(
                        R.layout.popup_register_sex, null);
        int w = LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Same setup as the photo popup. Its male, female and cancel items route to onClick, which
        // dismisses it.
        mPopupSex = new PopupWindow(popup, w, h, true);
        // 允许弹出窗口可以点击
        mPopupSex.setTouchable(true);
        // 设置可以允许在窗口之外触摸
        mPopupSex.setOutsideTouchable(true);
        mPopupSex.setBackgroundDrawable(new BitmapDrawable());
        mPopupSex.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);// 值范围：0f-1.0f 默认:1.0f 完全不透明
        mPopupSex.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        TextView male = (TextView) popup.findViewById(R.id.male_text);// 男
        TextView female = (TextView) popup.findViewById(R.id.female_text);// 女
        LinearLayout cancel = (LinearLayout) popup.findViewById(R.id.sex_cancel);
        // 男
        male.setOnClickListener(this);
        // 女
        female.setOnClickListener(this);
        // 取消
        cancel.setOnClickListener(this);
    }

    /**
     * 设置屏幕背景透明参数
     * 
     * @param bgAlpha
     *            屏幕透明度0.0-1.0 1表示完全不透明
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the activity window itself, so 0.5f dims everything behind the
        // popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RegisterOneActivity.CAMERA_REQUEST_CODE:// 拍照返回
                // If the camera was cancelled, nothing is cropped and
                // the old head file stays as it was.
                if (resultCode == RESULT_OK) {
                    // Rebuilds the output path given to the camera intent and sends that file to
                    // cropping.
                    File temp = new File(Environment.getExternalStorageDirectory()
                            .getPath() + "/DCIM/Camera/" + "head" + ".jpg");
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case RegisterOneActivity.IMAGE_REQUEST_CODE:
                // Runs whenever the gallery returns data. If UriUtils throws while resolving the
                // path, the stack trace is printed and no crop starts.
                if (data != null) {
                    try {
                        String path = UriUtils.getPath(this, data.getData());
                        startPhotoZoom(Uri.fromFile(new File(path)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RegisterOneActivity.RESULT_REQUEST_CODE:// 调用系统裁剪后的图片
                // Without data the avatar and headBitmap stay unchanged.
                if (data != null) {
                    getImageToView(data);
                }
                break;
            default:
                break;
        }
        // The parent class receives every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Requests a square 1:1 crop scaled to 320 by 320 pixels. Because return-data is true, the
        // cropper puts the bitmap into the "data" extra, which getImageToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 将智能截取出来的图片显示在界面上
     * 
     * @param data
     */
    private void getImageToView(Intent data) {
        // If the result carries no extras, nothing changes. Otherwise the bitmap is stored, shown,
        // saved to the head file used by nextStep and the delete action, and the photo popup is
        // closed.
        Bundle extras = data.getExtras();
        if (extras != null) {
            headBitmap = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(headBitmap);
            avatar.setImageDrawable(drawable);
            ImageUtils.saveBitmap2SDCard(
                    ImageUtils.getHeadFile(), headBitmap);
            if (mPopupPhoto != null && mPopupPhoto.isShowing()) {
                mPopupPhoto.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the avatar bitmap when the activity is destroyed.
        headBitmap = null;
    }
}
