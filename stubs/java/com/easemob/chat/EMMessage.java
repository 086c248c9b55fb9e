// Stand-in for the EaseMob chat SDK's message; it parcels as its id and is read back from the in-memory store.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.easemob.exceptions.EaseMobException;

import android.os.Parcel;
import android.os.Parcelable;

public class EMMessage implements Parcelable {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	/** Every message made in this process, by id. */
	private static final Map<String, EMMessage> ALL = new ConcurrentHashMap<String, EMMessage>();
	private static final AtomicLong SEQ = new AtomicLong();

	public Direct direct;
	public Status status = Status.CREATE;
	private final Type type;
	private final String msgId;
	private ChatType chatType = ChatType.Chat;
	private String from, to;
	private MessageBody body;
	private long msgTime = System.currentTimeMillis();
	private boolean unread;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.unread = direct == Direct.RECEIVE;
		msgId = System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
		ALL.put(msgId, this);
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	/** The receiver's copy of a sent message. */
	EMMessage copyForReceiver() {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.chatType = chatType;
		m.from = from;
		m.to = to;
		m.body = body;
		m.msgTime = msgTime;
		m.status = Status.SUCCESS;
		m.attributes.putAll(attributes);
		return m;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/** Sets the receiver's account. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, int value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	private Object attribute(String name) throws EaseMobException {
		Object value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("no attribute " + name);
		}
		return value;
	}

	public String getStringAttribute(String name) throws EaseMobException {
		return attribute(name).toString();
	}

	public String getStringAttribute(String name, String defaultValue) {
		Object value = attributes.get(name);
		return value == null ? defaultValue : value.toString();
	}

	public int getIntAttribute(String name) throws EaseMobException {
		Object value = attribute(name);
		try {
			return value instanceof Integer ? (Integer) value : Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			throw new EaseMobException("attribute " + name + " is not a number");
		}
	}

	public int getIntAttribute(String name, int defaultValue) {
		try {
			return getIntAttribute(name);
		} catch (EaseMobException e) {
			return defaultValue;
		}
	}

	public boolean getBooleanAttribute(String name) throws EaseMobException {
		Object value = attribute(name);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = attributes.get(name);
		return value == null ? defaultValue : value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			// A parcel only carries the id, so only a message made in this process can be read
			// back, and any other id gives null; the EaseMob SDK's message instead writes its own
			// fields to the parcel and builds a new message from them.
			return ALL.get(source.readString());
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
