/*
 * Plain data holder for one event's details. Every field has a getter and a setter, and nothing in
 * the class is derived or checked.
 */
package com.dradevel.cn.entity;

import java.util.List;

/**
 * An event in detail (activity/detail); join is 1 when the user has joined.
 */
public class ActionDetail {
	/**
	 * Place and time fields are strings holding resolved province and city names, and cost is text
	 * rather than a number, so nothing is parsed here.
	 */
	private String name;
	private String province_name;
	private String city_name;
	private String start_time;
	private String address;
	private String deadline;
	private String cost;
	private String detail;
	/**
	 * join is an int, so an absent value reads as 0 rather than null.
	 */
	private int join;
	private String status;
	/**
	 * Each image entry carries only a path, and the list is null until it is set.
	 */
	private List<ActionImage> image;
	private String share_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getJoin() {
		return join;
	}

	public void setJoin(int join) {
		this.join = join;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<ActionImage> getImage() {
		return image;
	}

	public void setImage(List<ActionImage> image) {
		this.image = image;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
