package com.dradevel.cn.entity;

/**
 * An image of a wine (wine/detail "image" list).
 */
public class ImageEntitiy {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
