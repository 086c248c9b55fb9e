/*
 * Wraps a joined event's ActivityEntity together with a status string of its own, kept apart from
 * the event's fields.
 */
package com.dradevel.cn.entity;

/**
 * An event the user joined (activity/mylist).
 */
public class MyAction {
	private ActivityEntity activity;
	private String status;

	public ActivityEntity getActivity() {
		return activity;
	}

	public void setActivity(ActivityEntity activity) {
		this.activity = activity;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
