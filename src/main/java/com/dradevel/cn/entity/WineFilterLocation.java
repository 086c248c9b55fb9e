/*
 * Holds a location filter entry of a name, a count and province and city ids, all as text;
 * toString builds its label.
 */
package com.dradevel.cn.entity;

/**
 * A supply location filter row of wine/location.
 */
public class WineFilterLocation {
	private String name;
	private String num;
	private String province_id;
	private String city_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	@Override
	public String toString() {
		// The label is the name followed by the count in parentheses: "Shanghai" with num "12"
		// gives "Shanghai(12)". A null part prints as "null".
		return name + "(" + num + ")";
	}
}
