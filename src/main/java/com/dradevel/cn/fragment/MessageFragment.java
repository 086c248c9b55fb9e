package com.dradevel.cn.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseFragment;
import com.dradevel.cn.applib.controller.HXSDKHelper;

public class MessageFragment extends BaseFragment implements View.OnClickListener, EMEventListener {

    private static MessageFragment instance;
    //聊天消息
    private ImageButton ib_chat_all_history;
    // 联系人列表
    private ImageButton ib_contacts_list;

    // 未读消息textview
    private TextView unreadLabel;

    private Fragment[] fragment_array;

    private ImageButton[] bt_array;

    private int currentIndex;

    private int index;

    private ChatAllHistoryFragment chatAllHistoryFragment;
    private ContactsListFragment contactsListFragment;

    //账号在别处登录
    private boolean isConflictDialogShow;
    //账号被移除
    private boolean isAccountRemovedDialogShow;
    private AlertDialog.Builder conflictBuilder;
    private AlertDialog.Builder accountRemovedBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        initView();
        //显示消息的对话列表
        initData();
        // 注册一个监听连接状态的listener
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        EMChat.getInstance().setAppInited();
    }

    public static MessageFragment getInstance() {
        return instance;
    }

    private void initView() {
        unreadLabel = (TextView) getActivity().findViewById(R.id.unread_msg_number);
        ib_chat_all_history = (ImageButton) getView().findViewById(R.id.ib_chat_all_history);
        ib_contacts_list = (ImageButton) getView().findViewById(R.id.ib_contacts_list);
        chatAllHistoryFragment = new ChatAllHistoryFragment();
        contactsListFragment = new ContactsListFragment();
        fragment_array = new Fragment[]{ chatAllHistoryFragment, contactsListFragment };
        bt_array = new ImageButton[] { ib_chat_all_history, ib_contacts_list };
    }

    private void initData() {
        ib_chat_all_history.setOnClickListener(this);
        ib_contacts_list.setOnClickListener(this);
        getActivity().getSupportFragmentManager().beginTransaction().
                add(R.id.rl_message_container, chatAllHistoryFragment).
                add(R.id.rl_message_container, contactsListFragment).
                hide(contactsListFragment).
                show(chatAllHistoryFragment).commit();
        bt_array[0].setSelected(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_chat_all_history: // 聊天消息
                index = 0;
                break;

            case R.id.ib_contacts_list: // 联系人列表
                index = 1;
                break;

            default:
                break;
        }

        if (currentIndex != index) {
            getActivity().getSupportFragmentManager().beginTransaction().show(fragment_array[index])
                    .hide(fragment_array[currentIndex]).commit();
            bt_array[currentIndex].setSelected(false);
            //把当前Tab设成选中
            bt_array[index].setSelected(true);
            currentIndex = index;
        }

    }

    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: {
                // 获取到message
                EMMessage message = (EMMessage) event.getData();
                Log.e("pid","messageFragment收到了新消息1");
                // 提示新消息
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

                refreshUI();
                break;
            }
            case EventOfflineMessage: {
                refreshUI();
                Log.e("pid","messageFragment收到了新消息2");
                break;
            }

            default:
                break;
        }
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // 刷新bottom bar消息未读数
                updateUnreadLabel();
                if (currentIndex == 0) {
                    // 当前页面如果为聊天历史页面，刷新此页面
                    if (chatAllHistoryFragment != null) {
                        chatAllHistoryFragment.refresh();
                    }
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        if (conflictBuilder != null) {
            conflictBuilder.create().dismiss();
            conflictBuilder = null;
        }
    }

    /**
     * 刷新未读消息数
     */

    public void updateUnreadLabel() {
        int count = getUnreadMsgCountTotal();

        if (count > 0) {
            unreadLabel.setText(String.valueOf(count));
            unreadLabel.setVisibility(View.VISIBLE);
        } else {
            unreadLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取未读消息数
     */
    public int getUnreadMsgCountTotal() {
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }


    @Override
    public void onResume() {
        super.onResume();

        updateUnreadLabel();
        EMChatManager.getInstance().activityResumed();
        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
    }

    @Override
    public void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
    }


    private MyConnectionListener connectionListener = new MyConnectionListener();

    /**
     * 连接监听listener
     */
    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
        }


        @Override
        public void onDisconnected(final int error) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (error != -1023) {
                    }
                }
            });
        }
    }

}
