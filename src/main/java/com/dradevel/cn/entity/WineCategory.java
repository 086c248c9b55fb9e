package com.dradevel.cn.entity;

import java.util.List;

/**
 * A wine category of wine/category with its types.
 */
public class WineCategory {
	private String name;
	private List<String> type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getType() {
		return type;
	}

	public void setType(List<String> type) {
		this.type = type;
	}
}
