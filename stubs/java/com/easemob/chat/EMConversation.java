// Stand-in for the EaseMob chat SDK's conversation: the messages with one other account, and how many are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String username) {
		this.username = username;
	}

	/** The other party's account. */
	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return false;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
		for (EMMessage m : messages) {
			m.setUnread(false);
		}
	}

	public void markAllMessagesAsRead() {
		resetUnreadMsgCount();
	}

	/** Adds a message once; a received unread message counts as unread. */
	public void addMessage(EMMessage message) {
		if (messages.contains(message)) {
			return;
		}
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE && message.isUnread()) {
			unreadMsgCount++;
		}
	}

	public void removeMessage(String msgId) {
		for (Iterator<EMMessage> it = messages.iterator(); it.hasNext();) {
			EMMessage m = it.next();
			if (m.getMsgId().equals(msgId)) {
				if (m.direct == EMMessage.Direct.RECEIVE && m.isUnread()) {
					unreadMsgCount--;
				}
				it.remove();
			}
		}
	}

	public void clear() {
		messages.clear();
		unreadMsgCount = 0;
	}
}
