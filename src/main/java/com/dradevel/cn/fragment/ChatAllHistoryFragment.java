/*
 * Lists every local chat conversation that holds at least one message, and opens ChatActivity for
 * a tapped row. refresh rebuilds the shared conversations list from EMChatManager, sorts it and
 * redraws the adapter. It runs on each resume and each time the fragment is shown again. It
 * returns early until onActivityCreated has created the adapter. A static instance lets other code
 * reach the live fragment.
 */
package com.dradevel.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseFragment;
import com.dradevel.cn.activity.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息：所有会话的列表，最近的在前。
 */
public class ChatAllHistoryFragment extends BaseFragment {

	/**
	 * This is set in onCreateView and cleared in onDestroy, so getInstance returns null before the
	 * first view is created and after destruction.
	 */
	private static ChatAllHistoryFragment instance;

	private ListView lv_chat_history;
	private TextView tv_empty;

	/**
	 * Both refresh and the adapter read this list. refresh clears and refills it in place, so the
	 * adapter sees the new rows.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ChatHistoryAdapter adapter;

	public static ChatAllHistoryFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		return inflater.inflate(R.layout.fragment_chat_all_history, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv_chat_history = (ListView) getView().findViewById(R.id.lv_chat_history);
		tv_empty = (TextView) getView().findViewById(R.id.tv_empty);
		lv_chat_history.setEmptyView(tv_empty);
		adapter = new ChatHistoryAdapter();
		lv_chat_history.setAdapter(adapter);
		lv_chat_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// Row positions match this list because the adapter reads from the same list.
				intent.putExtra("userId", conversations.get(position).getUserName());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/** 重新读取会话列表 */
	public void refresh() {
		// This guards calls that arrive before onActivityCreated, when no adapter exists yet.
		if (adapter == null) {
			return;
		}
		conversations.clear();
		// The loop runs over a copy of the manager's values rather than the live map view.
		for (EMConversation conversation : new ArrayList<EMConversation>(EMChatManager.getInstance().getAllConversations().values())) {
			if (conversation.getMsgCount() > 0) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// This sorts newest first by comparing rather than subtracting, because a long
				// difference cast to int could overflow. For example, lhs at 2000 ms and rhs at
				// 1000 ms give -1, so lhs comes first.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/** 删除本机的聊天记录 */
	public void cleanChatCache() {
		EMChatManager.getInstance().deleteAllConversation();
		// Refreshing right after the deletion empties the list, which brings up the empty view.
		refresh();
	}

	private class ChatHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is; its three texts and its badge visibility are
				// all reset below.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_history, parent, false);
			}
			EMConversation conversation = getItem(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_last_msg = (TextView) convertView.findViewById(R.id.tv_last_msg);
			TextView tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			tv_name.setText(ChatActivity.getNickName(getActivity(), conversation.getUserName()));
			tv_last_msg.setText(ChatActivity.getMessageDigest(conversation.getLastMessage()));
			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				// The badge is capped at 99, so 150 unread messages show as "99".
				tv_unread.setText(String.valueOf(unread > 99 ? 99 : unread));
				tv_unread.setVisibility(View.VISIBLE);
			} else {
				tv_unread.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
