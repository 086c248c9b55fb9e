package com.dradevel.cn.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.dradevel.cn.DataState;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.applib.controller.HXSDKHelper;
import com.dradevel.cn.demand.activity.MyActionActivity;
import com.dradevel.cn.demand.activity.MyAssessActivity;
import com.dradevel.cn.demand.activity.OfferListActivity;
import com.dradevel.cn.demand.activity.OfferListMyActivity;
import com.dradevel.cn.demand.activity.SendCommandActivity;
import com.dradevel.cn.demand.activity.ShowDemandActivity;
import com.dradevel.cn.dialog.UpImageDialog;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.fragment.ChatAllHistoryFragment;
import com.dradevel.cn.fragment.MiluFragment;
import com.dradevel.cn.fragment.MineFragment;
import com.dradevel.cn.fragment.WineFragment;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.ApplicationUtils;
import com.dradevel.cn.utils.DealOfferUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.FileUtils;
import com.dradevel.cn.utils.ImageUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.SDCardUtils;
import com.dradevel.cn.utils.UriUtils;
import com.dradevel.cn.utils.UserUtils;
import com.dradevel.cn.view.PopMenu;
import com.dradevel.cn.zxing.CaptureActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class HomeActivity extends BaseNewActivity implements View.OnClickListener, EMEventListener {

    private Fragment[] fragment_array;
    /** 底部tabieIcon */
    private View[] bt_array;
    private int index;
    /** 当前选中的Tab */
    private int current_index;
    /** ActionBar */
    private TextView titleText, screentextView, righttextView;
    private FrameLayout unread_msg_layout;
    private TextView unreadLabel;
    private RelativeLayout rl_home_top;
    /** ActionBar */
    Button leftText;
    ImageView addIcon;
    /** 底部tabieIcon */
    private ImageView miluImg, msgImg, wineImg, mineImg;
    private View miluView, msgView, wineView, mineView;
    private TextView homeText, msgText, wineText, myText;
    /** 发送需求弹出view */
    PopMenu popMenu;
    View popView;
    /** 四级菜单小黄点 */
    private ImageView iv_four_dot;
    private MiluFragment miluFragment;
    private ChatAllHistoryFragment chatAllHistoryFragment;
    private WineFragment wineFragment;
    private MineFragment mineFragment;
    public boolean isConflict = false;
    private boolean isCurrentAccountRemoved = false;
    View leftView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // initData adds the tabs' fragments anew, so the saved ones are not brought back beside them.
            savedInstanceState.remove("android:support:fragments");
            imagePath = savedInstanceState.getString("imagePath");
        }
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);

        if (DoCacheUtil.get(this).getAsObject("userInfo") != null && (!GloableValues.currentStatus || !AppConfig.currentUserStatus)) {
            GloableValues.currentUserBean = (UserInfo) DoCacheUtil.get(this).getAsObject("userInfo");
            AppConfig.userInfo = GloableValues.currentUserBean;
            GloableValues.currentStatus = true;
            AppConfig.currentUserStatus = true;
        }

        setContentView(R.layout.activity_home);
        me = this;

        if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
            showConflictDialog();
        }

        initView();
        initData();

        EMChatManager.getInstance().addConnectionListener(connectionListener);

        EMChat.getInstance().setAppInited();

        // 信鸽推送（注册）
        if (AppConfig.currentUserStatus) {
            XGPushManager.registerPush(getApplicationContext(), AppConfig.userInfo.getId(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.e("pid", "注册成功");
                    getApplicationContext().startService(new Intent(getApplicationContext(), XGPushService.class));
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.e("pid", "注册失败");
                }
            });
        }

    }

    private void initView() {

        titleText = (TextView) findViewById(R.id.activity_home_title_id);
        titleText.setText(R.string.milu);
        screentextView = (TextView) findViewById(R.id.activity_home_add_shai_id);
        righttextView = (TextView) findViewById(R.id.activity_home_add_Text_id);
        unread_msg_layout = (FrameLayout) findViewById(R.id.unread_msg_layout);
        unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
        rl_home_top = (RelativeLayout) findViewById(R.id.rl_home_top);


        leftText = (Button) findViewById(R.id.activity_home_left_id);
        addIcon = (ImageView) findViewById(R.id.activity_home_add_icon_id);
        miluImg = (ImageView) findViewById(R.id.activity_home_img1_id);
        msgImg = (ImageView) findViewById(R.id.activity_home_img2_id);
        wineImg = (ImageView) findViewById(R.id.activity_home_img3_id);
        mineImg = (ImageView) findViewById(R.id.activity_home_img4_id);
        miluView = findViewById(R.id.activity_home_bottom_milu);
        msgView = findViewById(R.id.activity_home_bottom_msg);
        wineView = findViewById(R.id.activity_home_bottom_wine);
        mineView = findViewById(R.id.activity_home_bottom_mine);
        homeText = (TextView) findViewById(R.id.activity_home_txt1_id);
        msgText = (TextView) findViewById(R.id.activity_home_txt2_id);
        wineText = (TextView) findViewById(R.id.activity_home_txt3_id);
        myText = (TextView) findViewById(R.id.activity_home_txt4_id);
        leftView = findViewById(R.id.activity_home_left_view_id);

        leftText.setOnClickListener(this);

        /*需求主界面对应的fragment*/
        miluFragment = new MiluFragment();
        chatAllHistoryFragment = new ChatAllHistoryFragment();
        wineFragment = new WineFragment();
        mineFragment = new MineFragment();

        fragment_array = new Fragment[] { miluFragment, chatAllHistoryFragment, wineFragment, mineFragment };

        bt_array = new View[] { miluView, msgView, wineView, mineView };
        iv_four_dot = (ImageView) findViewById(R.id.iv_four_dot);

    }

    private void initData() {
        getSupportFragmentManager().beginTransaction().add(R.id.rl_container, miluFragment).add(R.id.rl_container, chatAllHistoryFragment).add(R.id.rl_container, wineFragment).add(R.id.rl_container, mineFragment).hide(chatAllHistoryFragment).hide(wineFragment).hide(mineFragment).show(miluFragment).commit();

        miluView.setOnClickListener(this);
        msgView.setOnClickListener(this);
        wineView.setOnClickListener(this);
        mineView.setOnClickListener(this);

        leftText.setOnClickListener(this);
        leftView.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        righttextView.setOnClickListener(this);

        bt_array[0].setSelected(true);

    }

    @Override
    public void onClick(View v) {
        UserUtils utils = new UserUtils(this);
        switch (v.getId()) {
            // 米路左侧
            case R.id.activity_home_left_view_id:
            case R.id.activity_home_left_id:
                if (utils.checkLogin()) {
                    startIntent(ShowDemandActivity.class);
                    //进入消息列表设置黄点消失
                    leftTopDot(false);
                } else {
                    toLogin();
                }
                break;
            // 消息界面右上角联系人
            case R.id.activity_home_add_Text_id:
                if (utils.checkLogin()) {
                    startIntent(ContactsListActivity.class);
                } else {
                    toLogin();
                }
                break;
            // 米路主界面右上角add
            case R.id.activity_home_add_icon_id:
                showMenu();
                break;
            // 底部导航
            case R.id.activity_home_bottom_milu:
                index = 0;
                refeshMiluData();
                titleText.setText(R.string.milu);
                righttextView.setVisibility(View.GONE);
                screentextView.setVisibility(View.GONE);
                addIcon.setVisibility(View.VISIBLE);
                leftView.setVisibility(View.VISIBLE);


                miluImg.setImageResource(R.drawable.home_bottom_icon_selected);
                msgImg.setImageResource(R.drawable.msg_bottom_icon_unselect);
                wineImg.setImageResource(R.drawable.find_wine_bottom_unselect);
                mineImg.setImageResource(R.drawable.my_bottom_unselect);
                homeText.setTextColor(getResources().getColor(R.color.blue_color));
                msgText.setTextColor(getResources().getColor(R.color.title_color));
                wineText.setTextColor(getResources().getColor(R.color.title_color));
                myText.setTextColor(getResources().getColor(R.color.title_color));
                break;
            case R.id.activity_home_bottom_msg:
                index = 1;
                titleText.setText(R.string.xiaoxi);
                righttextView.setVisibility(View.VISIBLE);
                righttextView.setText(R.string.contact);
                leftView.setVisibility(View.GONE);
                screentextView.setVisibility(View.GONE);
                addIcon.setVisibility(View.GONE);

                miluImg.setImageResource(R.drawable.home_bottom_icon);
                msgImg.setImageResource(R.drawable.msg_bottom_icon);
                wineImg.setImageResource(R.drawable.find_wine_bottom_unselect);
                mineImg.setImageResource(R.drawable.my_bottom_unselect);
                homeText.setTextColor(getResources().getColor(R.color.title_color));
                msgText.setTextColor(getResources().getColor(R.color.blue_color));
                wineText.setTextColor(getResources().getColor(R.color.title_color));
                myText.setTextColor(getResources().getColor(R.color.title_color));

                break;
            case R.id.activity_home_bottom_wine:
                index = 2;
                titleText.setText(R.string.zhaojiu);
                righttextView.setVisibility(View.GONE);
                leftView.setVisibility(View.GONE);
                screentextView.setVisibility(View.VISIBLE);
                screentextView.setText(R.string.screen);
                addIcon.setVisibility(View.GONE);
                miluImg.setImageResource(R.drawable.home_bottom_icon);
                msgImg.setImageResource(R.drawable.msg_bottom_icon_unselect);
                wineImg.setImageResource(R.drawable.find_wine_bottom);
                mineImg.setImageResource(R.drawable.my_bottom_unselect);
                homeText.setTextColor(getResources().getColor(R.color.title_color));
                msgText.setTextColor(getResources().getColor(R.color.title_color));
                wineText.setTextColor(getResources().getColor(R.color.blue_color));
                myText.setTextColor(getResources().getColor(R.color.title_color));
                break;
            case R.id.activity_home_bottom_mine:
                index = 3;
                titleText.setText(R.string.wode);
                righttextView.setVisibility(View.GONE);
                screentextView.setVisibility(View.GONE);
                leftView.setVisibility(View.GONE);

                addIcon.setVisibility(View.GONE);
                miluImg.setImageResource(R.drawable.home_bottom_icon);
                msgImg.setImageResource(R.drawable.msg_bottom_icon_unselect);
                wineImg.setImageResource(R.drawable.find_wine_bottom_unselect);
                mineImg.setImageResource(R.drawable.my_bottom);
                homeText.setTextColor(getResources().getColor(R.color.title_color));
                msgText.setTextColor(getResources().getColor(R.color.title_color));
                wineText.setTextColor(getResources().getColor(R.color.title_color));
                myText.setTextColor(getResources().getColor(R.color.blue_color));
                break;
            // 发送需求
            case R.id.pop_menu_define_send_demand:
                if (popMenu != null && popMenu.isShowing()) {
                    popMenu.dismiss();
                }
                if (utils.checkLogin()) {
                    startIntent(SendCommandActivity.class);

                } else {
                    toLogin();
                }
                break;
            // 扫二维码加群
            case R.id.pop_menu_define_sao:
                if (popMenu != null && popMenu.isShowing()) {
                    popMenu.dismiss();
                }
                startIntent(CaptureActivity.class);
                break;

            default:
                break;
        }

        // 切换显示的fragment
        if (index != current_index) {
            getSupportFragmentManager().beginTransaction().show(fragment_array[index]).hide(fragment_array[current_index]).commit();

            // 更新底部tab的选中状态
            bt_array[current_index].setSelected(false);
            bt_array[index].setSelected(true);
            current_index = index;

        }
    }

    // 向上的弹窗menu
    private void showMenu() {
        // 定义Popupwindow的布局和style
        popMenu = new PopMenu(this, R.layout.popup_menu_define);
        popView = popMenu.getlayout();
        initPopItem();
        popMenu.showPopupWindow(addIcon);
    }

    /** 关闭弹出菜单 */
    public void colseMenu() {
        if (popMenu != null && popMenu.isShowing()) {
            popMenu.dismiss();
        }
    }

    // 初始化pop的item
    private void initPopItem() {
        popView.findViewById(R.id.pop_menu_define_send_demand).setOnClickListener(this);
        popView.findViewById(R.id.pop_menu_define_sao).setOnClickListener(this);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: // 接收到新消息
            {
                EMMessage message = (EMMessage) event.getData();
                // 提示新消息
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

                refreshUI();
                break;
            }
            case EventOfflineMessage: {
                refreshUI();
                break;
            }

            default:
                break;
        }

    }

    private void refreshUI() {
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新bottom bar消息未读数
                updateUnreadLabel();
                if (current_index == 1) {
                    // 当前页面如果为聊天历史页面，刷新此页面
                    if (chatAllHistoryFragment != null) {
                        chatAllHistoryFragment.refresh();
                    }
                }
            }
        });
    }

    /**
     * 程序destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conflictBuilder != null) {
            conflictBuilder.create().dismiss();
            conflictBuilder = null;
        }
        // 清楚本地保存的联系人数据
        ContactsProvider.phoneContactsList = null;
        EMChatManager.getInstance().removeConnectionListener(connectionListener);

        me = null;
    }

    /**
     * 刷新未读消息数
     */
    public void updateUnreadLabel() {
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            unreadLabel.setText(String.valueOf(count));
            unread_msg_layout.setVisibility(View.VISIBLE);
        } else {
            unread_msg_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取未读消息数（最多99）
     * @return
     */
    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;

        unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
        if (unreadMsgCountTotal > 99) {
            unreadMsgCountTotal = 99;
        }

        return unreadMsgCountTotal;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        if (!isConflict && !isCurrentAccountRemoved) {
            if (GloableValues.currentStatus) {
                updateUnreadLabel();
            }
            EMChatManager.getInstance().activityResumed();
        }

        // unregister this event listener when this activity enters the background
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
        inFront = true;

        // 有待处理的跳转时执行跳转
        if (GloableValues.currentStatus && AppConfig.currentUserStatus) {
            if (GloableValues.jumpEntity != null)
                doJump();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        inFront = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isConflict", isConflict);
        outState.putString("imagePath", imagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (DoCacheUtil.get(this).getAsObject("userInfo") != null && (!GloableValues.currentStatus || !AppConfig.currentUserStatus)) {
            GloableValues.currentUserBean = (UserInfo) DoCacheUtil.get(this).getAsObject("userInfo");
            AppConfig.userInfo = GloableValues.currentUserBean;
            GloableValues.currentStatus = true;
            AppConfig.currentUserStatus = true;
        }
        if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow)
            showConflictDialog();

        super.onNewIntent(intent);
    }

    private android.app.AlertDialog.Builder conflictBuilder;
    private android.app.AlertDialog.Builder accountRemovedBuilder;
    private boolean isConflictDialogShow;
    private boolean isAccountRemovedDialogShow;
    private static boolean inFront;

    private static HomeActivity me;
    private String conflictTitle = "下线通知";

    /**
     * 账号在其他设备登录时的提示框
     */
    private void showConflictDialog() {
        isConflictDialogShow = true;
        if (!this.isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new android.app.AlertDialog.Builder(this);
                conflictBuilder.setTitle(conflictTitle);
                conflictBuilder.setMessage("您的账号已在其他设备登录");
                conflictBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictBuilder = null;
                        finish();
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                    }
                });
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                isConflict = true;
            } catch (Exception e) {
                EMLog.e("pid", "---------color conflictBuilder error" + e.getMessage());
            }

        }

    }

    private void logout() {
        new RemoteLoginUtil().remoteLoginToDo(this);
    }


    /** 测试用的聊天登录 */
    void login() {
        EMChatManager.getInstance().login("demo_user", "PASSWORD_PLACEHOLDER", new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.e("pid", "登录成功");

                try {
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    Log.e("pid", "登录成功-获取会话成功");

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("pid", "登录中");
            }

            @Override
            public void onError(int code, String message) {
                Log.e("pid", "登录失败");
            }
        });
    }

    /** 退出 */
    public void chatlogout(View view) {
        EMChatManager.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.e("pid", "退出成功");
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("pid", "退出中");
            }

            @Override
            public void onError(int code, String message) {
                Log.e("pid", "退出失败");
            }
        });


    }
    long currentMills=0;
    @Override
    public void onBackPressed() {
        long now=System.currentTimeMillis();
        if(now-currentMills<=5000){
            super.onBackPressed();
        }else{
            Toast.makeText(this, "再次点击退出",Toast.LENGTH_LONG).show();
            currentMills=System.currentTimeMillis();
        }
    }

    private MyConnectionListener connectionListener = new MyConnectionListener();

    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 账号冲突时退出并提示
                    if (error == -1014) {
                        logout();
                        showConflictDialog();
                    }
                }

            });
        }
    }

    public void refeshMiluData() {
        MiluFragment frag = MiluFragment.getInstance();
        if (frag != null) {
            frag.loadData(DataState.DATA_UPDATE);
        }
    }

    /** 右下角的四级导航，小黄点控制 */
    public void rightBottomDot(boolean isShow) {
        if (isShow) {
            iv_four_dot.setVisibility(View.VISIBLE);
        } else {
            iv_four_dot.setVisibility(View.INVISIBLE);
        }
    }

    /** 拍摄照片弹出框用到的属性 */
    private PopupWindow mPopupPhoto;

    @SuppressLint("InflateParams")
    public void setOfferImage() {
        View popup = getLayoutInflater().inflate(R.layout.popup_demand_photo, null);
        mPopupPhoto = new PopupWindow(popup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupPhoto.setTouchable(true);
        mPopupPhoto.setOutsideTouchable(true);
        mPopupPhoto.setBackgroundDrawable(new BitmapDrawable());
        mPopupPhoto.showAtLocation(miluImg, Gravity.BOTTOM, 0, 0);
        ApplicationUtils.backgroundAlpha(HomeActivity.this, 0.5f);
        mPopupPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ApplicationUtils.backgroundAlpha(HomeActivity.this, 1f);
            }
        });

        TextView tv_cancel = (TextView) popup.findViewById(R.id.tv_cancel);
        TextView tv_select_photo = (TextView) popup.findViewById(R.id.tv_select_photo);
        TextView tv_take_photo = (TextView) popup.findViewById(R.id.tv_take_photo);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mPopupPhoto.dismiss();
                UpImageDialog uDialog = new UpImageDialog(HomeActivity.this);
                uDialog.show();
            }
        });

        tv_take_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ImageUtils.createHeadSDCardDir();
                Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imagePath = SDCardUtils.getPath() + "/DCIM/Camera/" + "offer_img" + ".jpg";
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                startActivityForResult(intent_camera, CAMERA_REQUEST_CODE);
            }
        });
        tv_select_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
            }
        });
    }

    public static final int CAMERA_REQUEST_CODE = 101;
    public static final int IMAGE_REQUEST_CODE = 102;
    public static final int RESULT_REQUEST_CODE = 103;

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
                if (data != null) {
                    try {
                        String path = UriUtils.getPath(this, data.getData());
                        startPhotoZoom(Uri.fromFile(new File(path)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case RESULT_REQUEST_CODE:
                if (data != null) {
                    Bundle extras = data.getExtras();

                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        DealOfferUtils.head = photo;
                        // 保存裁剪后的图片
                        String dir = SDCardUtils.getPath() + "/DCIM/Camera";
                        FileUtils.saveBitmap(DealOfferUtils.head, dir, "offer_img" + ".jpg");
                        if (mPopupPhoto != null && mPopupPhoto.isShowing())
                            mPopupPhoto.dismiss();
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

    private String imagePath;

    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // 裁剪比例与输出尺寸
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /** 跳转登陆页 */
    public void toLogin() {
        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /** 获取当前实例 */
    public static HomeActivity getInstance() {
        return me;
    }

    public static boolean appIsFront() {
        return inFront;
    }

    /** 左上角的小红点 */
    private void showDot() {
        View view = findViewById(R.id.iv_title_dot);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    private void hideDot() {
        View view = findViewById(R.id.iv_title_dot);
        if (view != null)
            view.setVisibility(View.GONE);
    }

    /** 以下2个操作的逻辑见名知意 */
    public void leftTopDot(boolean isShow) {
        if (isShow) {
            showDot();
        } else {
            hideDot();
        }
    }

    /** @Description 跳转控制(主界面) */
    private void doJump() {
        Intent intent = new Intent();
        String action = GloableValues.jumpEntity.getAction();
        String data = GloableValues.jumpEntity.getData();
        switch (Integer.parseInt(action)) {
            case 1:
                intent.setClass(this, OfferListActivity.class).putExtra("did", Integer.parseInt(data));
                //进入消息列表对应的界面设置黄点消失
                leftTopDot(false);
                break;
            case 2:
                intent.setClass(this, OfferListActivity.class).putExtra("did", Integer.parseInt(data));
                leftTopDot(false);
                break;
            case 3:
                intent.setClass(this, OfferListMyActivity.class).putExtra("did", data);
                leftTopDot(false);
                break;
            case 4:
                intent.setClass(this, MyAssessActivity.class);
                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().rightBottomDot(false);
                }
                if (MineFragment.getInstance() != null) {
                    MineFragment.getInstance().pingjiaDot(false);
                }

                break;
            case 5:
                intent.setClass(this, MyActionActivity.class);
                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().rightBottomDot(false);
                }
                if (MineFragment.getInstance() != null) {
                    MineFragment.getInstance().huodongDot(false);
                }
                break;
            case 6:
                intent.setClass(this, MyActionActivity.class);
                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().rightBottomDot(false);
                }
                if (MineFragment.getInstance() != null) {
                    MineFragment.getInstance().huodongDot(false);
                }
                break;
            case 7:
                intent.setClass(this, MyActionActivity.class);
                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().rightBottomDot(false);
                }
                if (MineFragment.getInstance() != null) {
                    MineFragment.getInstance().huodongDot(false);
                }
                break;
            case 8:
                intent.setClass(this, WebViewActivity.class).putExtra("url", data);
                break;
            default:
                break;
        }
        startActivity(intent);
        // 跳转确认后置空对象
        GloableValues.jumpEntity = null;
    }

}
