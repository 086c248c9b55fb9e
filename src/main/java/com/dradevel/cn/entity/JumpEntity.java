package com.dradevel.cn.entity;

/**
 * A pending jump from a tapped push notification: {"action","data"}.
 */
public class JumpEntity {
	private String action;
	private String data;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
