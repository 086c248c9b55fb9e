/*
 * Pairs a group name with its list of position names; both stay null until they are set.
 */
package com.dradevel.cn.entity;

import java.util.List;

/**
 * A group of job positions (user/company/type/position).
 */
public class CompanyType {
	private String type_name;
	private List<String> data;

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
