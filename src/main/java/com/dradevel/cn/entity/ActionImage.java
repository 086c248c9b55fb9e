package com.dradevel.cn.entity;

/**
 * An image of an event (activity/detail "image" list).
 */
public class ActionImage {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
