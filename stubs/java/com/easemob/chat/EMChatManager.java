// Stand-in for the EaseMob chat SDK's manager: sign-in without a server; messages routed in memory between the accounts of this process.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	/** The conversations of each account, by the other party's account: the one store of the process. */
	private static final Map<String, Map<String, EMConversation>> STORE = new HashMap<String, Map<String, EMConversation>>();

	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	/** Each listener with the events it takes (null: all). */
	private final Map<EMEventListener, EMNotifierEvent.Event[]> eventListeners = new LinkedHashMap<EMEventListener, EMNotifierEvent.Event[]>();
	private EMChatOptions chatOptions = new EMChatOptions();
	private SharedPreferences prefs;
	private String appPackage = "";
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** A new app process: the account signed in last is signed in again. */
	void init(Context context) {
		appPackage = context.getPackageName();
		prefs = context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
		currentUser = prefs.getString("user", null);
	}

	/**
	 * Unlike the real SDK, which checks the account with the chat server and calls back from
	 * another thread, this stub accepts any non-empty username and password at once, on the
	 * caller's thread. Connection listeners hear onConnected only after the callback.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(-1, "empty account or password");
			return;
		}
		setCurrentUser(username);
		callback.onSuccess();
		for (EMConnectionListener l : new ArrayList<EMConnectionListener>(connectionListeners)) {
			l.onConnected();
		}
	}

	public void logout() {
		setCurrentUser(null);
	}

	public void logout(EMCallBack callback) {
		logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void setCurrentUser(String user) {
		currentUser = user;
		if (prefs != null) {
			prefs.edit().putString("user", user).commit();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	/**
	 * This is empty here, whereas the real SDK loads stored conversations into memory. In this
	 * stub, conversations live only in STORE for the life of the process.
	 */
	public void loadAllConversations() {
	}

	public void activityResumed() {
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	public String getCmdMessageBroadcastAction() {
		return appPackage + ".cmdmsg";
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void registerEventListener(EMEventListener listener) {
		eventListeners.put(listener, null);
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, events);
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	private static synchronized Map<String, EMConversation> conversations(String account) {
		Map<String, EMConversation> map = STORE.get(account);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			STORE.put(account, map);
		}
		return map;
	}

	private static synchronized EMConversation conversation(String account, String other) {
		Map<String, EMConversation> map = conversations(account);
		EMConversation c = map.get(other);
		if (c == null) {
			c = new EMConversation(other);
			map.put(other, c);
		}
		return c;
	}

	private String me() {
		return currentUser == null ? "" : currentUser;
	}

	/** The signed-in account's conversation with username, made when there is none. */
	public EMConversation getConversation(String username) {
		return conversation(me(), username);
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		synchronized (EMChatManager.class) {
			return new Hashtable<String, EMConversation>(conversations(me()));
		}
	}

	public boolean deleteConversation(String username) {
		synchronized (EMChatManager.class) {
			return conversations(me()).remove(username) != null;
		}
	}

	public void deleteAllConversation() {
		synchronized (EMChatManager.class) {
			conversations(me()).clear();
		}
	}

	public boolean clearConversation(String username) {
		getConversation(username).clear();
		return true;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : getAllConversations().values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	public void markAllConversationsAsRead() {
		for (EMConversation c : getAllConversations().values()) {
			c.resetUnreadMsgCount();
		}
	}

	public void sendMessage(EMMessage message) {
		sendMessage(message, null);
	}

	/**
	 * Sends from the message's from, else from the signed-in account, to its receipt. A chat
	 * message goes into both parties' conversations; a new message or command for the signed-in
	 * account reaches its event listeners. Runs on the main thread.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					sendMessage(message, callback);
				}
			});
			return;
		}
		String from = message.getFrom() != null ? message.getFrom() : currentUser;
		String to = message.getTo();
		if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
			message.status = EMMessage.Status.FAIL;
			if (callback != null) {
				callback.onError(-1, TextUtils.isEmpty(from) ? "not signed in" : "no receiver");
			}
			return;
		}
		message.setFrom(from);
		message.status = EMMessage.Status.SUCCESS;
		EMMessage received = message.copyForReceiver();
		boolean cmd = message.getType() == EMMessage.Type.CMD;
		if (!cmd) {
			conversation(from, to).addMessage(message);
			conversation(to, from).addMessage(received);
		}
		if (to.equals(currentUser)) {
			dispatch(new EMNotifierEvent(cmd ? EMNotifierEvent.Event.EventNewCMDMessage
					: EMNotifierEvent.Event.EventNewMessage, received));
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void dispatch(final EMNotifierEvent event) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<EMEventListener, EMNotifierEvent.Event[]> e : new ArrayList<Map.Entry<EMEventListener, EMNotifierEvent.Event[]>>(
						eventListeners.entrySet())) {
					if (e.getValue() == null || Arrays.asList(e.getValue()).contains(event.getEvent())) {
						e.getKey().onEvent(event);
					}
				}
			}
		});
	}
}
