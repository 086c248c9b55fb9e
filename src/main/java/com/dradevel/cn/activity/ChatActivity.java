/*
 * Shows a one-to-one chat with the account passed as the "userId" extra and sends text messages to
 * it through the chat SDK. Each refresh rereads every message of the conversation, marks them read
 * and scrolls to the last one. It runs on resume, right after a message is queued, when the send
 * succeeds and when a new message from this account arrives. The event listener lives only between
 * onResume and onPause. Messages from other accounts go to the SDK notifier instead.
 * Shared-content messages (attribute isAppMsg "1") are drawn as cards that open the wine, event or
 * profile screen.
 */
package com.dradevel.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dradevel.cn.R;
import com.dradevel.cn.applib.controller.HXSDKHelper;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.wine.activity.EventDetailActivity;
import com.dradevel.cn.wine.activity.WineDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面. The extra "userId" is the chat account of the other user (hx_pre + user id).
 */
public class ChatActivity extends BaseNewActivity implements EMEventListener {

	private Button bt_back;
	private TextView tv_title;
	private ListView lv_messages;
	private EditText et_content;
	private Button bt_send;

	/**
	 * Besides addressing sent messages, comparing this to a message's sender tells received rows
	 * from own rows.
	 */
	private String userId;
	private EMConversation conversation;
	/**
	 * Backs the adapter and is replaced wholesale by each refresh.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		// Finishing inside onCreate skips onResume, so refresh never runs with a null
		// conversation.
		if (TextUtils.isEmpty(userId)) {
			finish();
			return;
		}
		initView();
		initData();
	}

	private void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_messages = (ListView) findViewById(R.id.lv_messages);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_send = (Button) findViewById(R.id.bt_send);
	}

	private void initData() {
		tv_title.setText(getNickName(this, userId));
		// Kept for the screen's lifetime; sendText and refresh both work on this one conversation.
		conversation = EMChatManager.getInstance().getConversation(userId);
		adapter = new MessageAdapter(this);
		lv_messages.setAdapter(adapter);

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(et_content.getText().toString());
			}
		});
	}

	/** 发送文本消息 */
	private void sendText(String content) {
		// Whitespace-only input is refused, but other text is sent untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			showToast("请输入消息内容");
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(userId);
		// The message is added locally and shown before sending, and the input is cleared even if
		// the send later fails.
		conversation.addMessage(message);
		et_content.setText("");
		refresh();
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// SDK callbacks switch to the UI thread before touching views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("发送失败:" + error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 重新读取会话消息并标记为已读 */
	private void refresh() {
		// Marking read on every refresh keeps this conversation's unread count at zero while the
		// screen is visible.
		conversation.markAllMessagesAsRead();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// With no messages this selects position -1.
		lv_messages.setSelection(messages.size() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// Registered after the refresh and removed in onPause; messages that arrive while paused
		// are picked up by the next onResume refresh, since it rereads the whole conversation.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onPause();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		EMMessage message = (EMMessage) event.getData();
		// Only messages from the open chat redraw the list.
		if (userId.equals(message.getFrom())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		} else {
			// 其他人的消息只提示
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
		}
	}

	/** 分享消息（isAppMsg 为 "1"）的点击：1 酒款，2 活动，3 名片 */
	private void openAppMsg(EMMessage message) {
		// A missing attribute reads as the empty default; an unknown type starts nothing. Example:
		// type "2" with id "15" opens EventDetailActivity with "aid" "15".
		String type = message.getStringAttribute("type", "");
		String id = message.getStringAttribute("id", "");
		Intent intent = new Intent();
		if ("1".equals(type)) {
			intent.setClass(this, WineDetailActivity.class);
			intent.putExtra("wid", id);
		} else if ("2".equals(type)) {
			intent.setClass(this, EventDetailActivity.class);
			intent.putExtra("aid", id);
		} else if ("3".equals(type)) {
			intent.setClass(this, DemandInfoActivity.class);
			intent.putExtra("oid", id);
		} else {
			return;
		}
		startActivity(intent);
	}

	private static boolean isAppMsg(EMMessage message) {
		// A missing attribute falls back to the default and counts as a plain message.
		return "1".equals(message.getStringAttribute("isAppMsg", ""));
	}

	/** 消息的一行摘要（会话列表、通知用） */
	public static String getMessageDigest(EMMessage message) {
		// Example: a share of type "1" with wine_name "X" gives "[酒款]X"; a share of unknown type
		// gives "[分享]", and a non-text plain message gives "[消息]".
		if (isAppMsg(message)) {
			String type = message.getStringAttribute("type", "");
			if ("1".equals(type)) {
				return "[酒款]" + message.getStringAttribute("wine_name", "");
			} else if ("2".equals(type)) {
				return "[活动]";
			} else if ("3".equals(type)) {
				return "[名片]" + message.getStringAttribute("name", "");
			}
			return "[分享]";
		}
		if (message.getType() == EMMessage.Type.TXT) {
			// The cast holds because the type was checked to be TXT.
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "[消息]";
	}

	/**
	 * The name of a chat account: the friend's (or stranger's) name when the account is the current
	 * user's hx_pre followed by a known user id, else the account itself.
	 */
	public static String getNickName(Context context, String userName) {
		// Reads the cached user under "userInfo", the key LoginActivity writes. Example: hx_pre
		// "abc" and account "abc42" look up id "42" in contacts, then in strangers.
		UserInfo currentUser = (UserInfo) DoCacheUtil.get(context).getAsObject("userInfo");
		if (currentUser != null && currentUser.getHx_pre() != null && userName.startsWith(currentUser.getHx_pre())) {
			String id = userName.substring(currentUser.getHx_pre().length());
			UserInfo user = ContactsProvider.getContactsMap(context).get(id);
			if (user == null) {
				user = ContactsProvider.getStrangersMap(context).get(id);
			}
			// An unknown id or an empty name falls back to the raw account.
			if (user != null && !TextUtils.isEmpty(user.getName())) {
				return user.getName();
			}
		}
		return userName;
	}

	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_chat_message, parent, false);
				holder = new ViewHolder();
				holder.ll_message = (LinearLayout) convertView.findViewById(R.id.ll_message);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.ll_card = (LinearLayout) convertView.findViewById(R.id.ll_card);
				holder.iv_card_img = (ImageView) convertView.findViewById(R.id.iv_card_img);
				holder.tv_card_title = (TextView) convertView.findViewById(R.id.tv_card_title);
				holder.tv_card_desc = (TextView) convertView.findViewById(R.id.tv_card_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final EMMessage message = getItem(position);
			// 对方的消息靠左，自己的靠右
			boolean received = userId.equals(message.getFrom());
			holder.ll_message.setGravity(received ? Gravity.LEFT : Gravity.RIGHT);
			holder.tv_content.setBackgroundColor(received ? 0xFFFFFFFF : 0xFFB3E5FC);
			holder.ll_card.setBackgroundColor(received ? 0xFFFFFFFF : 0xFFB3E5FC);

			// A recycled row may still carry an earlier card's click listener, so plain rows clear
			// it.
			if (!isAppMsg(message)) {
				holder.ll_card.setVisibility(View.GONE);
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText(getMessageDigest(message));
				holder.ll_card.setOnClickListener(null);
				return convertView;
			}
			holder.tv_content.setVisibility(View.GONE);
			holder.ll_card.setVisibility(View.VISIBLE);
			String type = message.getStringAttribute("type", "");
			// Defaults mean an unknown share type shows the title 分享 with no image or description.
			String img = "";
			String title = "分享";
			String desc = "";
			if ("1".equals(type)) {
				img = message.getStringAttribute("wine_img", "");
				title = message.getStringAttribute("wine_name", "");
				desc = message.getStringAttribute("wine_desc", "");
			} else if ("2".equals(type)) {
				img = message.getStringAttribute("active_img", "");
				title = "活动分享";
			} else if ("3".equals(type)) {
				img = message.getStringAttribute("avatar", "");
				title = message.getStringAttribute("name", "");
				desc = message.getStringAttribute("cName", "");
			}
			holder.tv_card_title.setText(title);
			holder.tv_card_desc.setText(desc);
			loadImage(img, holder.iv_card_img);
			// A new listener is bound on every bind so it always opens this row's message.
			holder.ll_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAppMsg(message);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the row's views in the row tag so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		LinearLayout ll_message;
		TextView tv_content;
		LinearLayout ll_card;
		ImageView iv_card_img;
		TextView tv_card_title;
		TextView tv_card_desc;
	}
}
