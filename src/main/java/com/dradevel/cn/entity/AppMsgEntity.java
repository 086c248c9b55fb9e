/*
 * Plain card data: one class covers every msg_type, with getters and setters only, so nothing here
 * checks that the filled fields match the type.
 */
package com.dradevel.cn.entity;

/**
 * An in-app card to share with a friend: msg_type 1 wine, 2 event, 3 person.
 */
public class AppMsgEntity {
	/**
	 * msg_type is an int, so an unset type reads as 0, which is outside the three listed kinds.
	 */
	private int msg_type;
	private String id;
	private String wine_img;
	private String wine_name;
	private String wine_desc;
	private String active_img;
	private String name;
	private String avatar;
	private String sex;
	/**
	 * cName keeps its casing, so its accessors are getcName and setcName.
	 */
	private String cName;
	/**
	 * vip is a boolean here, while DemandList and UserData hold vip as a string.
	 */
	private boolean vip;

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWine_img() {
		return wine_img;
	}

	public void setWine_img(String wine_img) {
		this.wine_img = wine_img;
	}

	public String getWine_name() {
		return wine_name;
	}

	public void setWine_name(String wine_name) {
		this.wine_name = wine_name;
	}

	public String getWine_desc() {
		return wine_desc;
	}

	public void setWine_desc(String wine_desc) {
		this.wine_desc = wine_desc;
	}

	public String getActive_img() {
		return active_img;
	}

	public void setActive_img(String active_img) {
		this.active_img = active_img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
}
