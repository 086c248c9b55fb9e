/*
 * Serializable data holder for one collected wine. It pairs the collection entry's own id,
 * user_id, wine_id and create_time with the wine's descriptive fields and its supply locations.
 * Beyond those stored fields, it carries an isShow flag that is changed only through setShow and
 * is included in toString.
 */
package com.dradevel.cn.entity;

import java.io.Serializable;
import java.util.List;

public class MyCollect implements Serializable {
	/**
	 * Fixed at 1L. Changing it makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String user_id;
	private String wine_id;
	private String image;
	private String create_time;
	private String chinese_name;
	private String foreign_name;
	private String produce_country;
	private String produce_area;
	private String deal_num;
	// 葡萄酒，利口酒等
	private String wine;
	// 标准、起泡等
	private String type;
	// 香槟、陈年等
	private String variety;
	// 酒厂
	private String wineries;
	
	/**
	 * Serializing a MyCollect also serializes this list, so the list and each WineLocation in it
	 * must be serializable or writing fails with NotSerializableException.
	 */
	private List<WineLocation> supply_location;

	/**
	 * Starts false on each new object. Apart from deserialization, only setShow changes it.
	 */
	private boolean isShow = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getWine_id() {
		return wine_id;
	}

	public void setWine_id(String wine_id) {
		this.wine_id = wine_id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getChinese_name() {
		return chinese_name;
	}

	public void setChinese_name(String chinese_name) {
		this.chinese_name = chinese_name;
	}

	public String getForeign_name() {
		return foreign_name;
	}

	public void setForeign_name(String foreign_name) {
		this.foreign_name = foreign_name;
	}

	public String getProduce_country() {
		return produce_country;
	}

	public void setProduce_country(String produce_country) {
		this.produce_country = produce_country;
	}

	public String getProduce_area() {
		return produce_area;
	}

	public void setProduce_area(String produce_area) {
		this.produce_area = produce_area;
	}

	public String getDeal_num() {
		return deal_num;
	}

	public void setDeal_num(String deal_num) {
		this.deal_num = deal_num;
	}

	public String getWine() {
		return wine;
	}

	public void setWine(String wine) {
		this.wine = wine;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVariety() {
		return variety;
	}

	public void setVariety(String variety) {
		this.variety = variety;
	}

	public List<WineLocation> getSupply_location() {
		return supply_location;
	}

	public void setSupply_location(List<WineLocation> supply_location) {
		this.supply_location = supply_location;
	}

	public String getWineries() {
		return wineries;
	}

	public void setWineries(String wineries) {
		this.wineries = wineries;
	}

	/**
	 * JavaBeans-style boolean accessor pair, isShow and setShow, for a field that is itself named
	 * isShow.
	 */
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public String toString() {
		return "MyCollect [id=" + id + ", user_id=" + user_id + ", wine_id="
				+ wine_id + ", image=" + image + ", create_time="
				+ create_time + ", chinese_name=" + chinese_name
				+ ", foreign_name=" + foreign_name + ", produce_country="
				+ produce_country + ", produce_area=" + produce_area
				+ ", deal_num=" + deal_num + ", wine=" + wine + ", type="
				+ type + ", variety=" + variety + ", wineries=" + wineries
				+ ", supply_location=" + supply_location + ", isShow=" + isShow
				+ "]";
	}
	
	

}
