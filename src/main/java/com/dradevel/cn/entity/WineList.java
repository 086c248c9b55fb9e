/*
 * Holds one wine search result as plain text fields plus a list of supply locations, each with a
 * getter and a setter and no logic. Unlike WineDetailStyle it has no formatting method, so callers
 * must turn supply_location into text themselves, for example with DemandUtils.showAddress.
 */
package com.dradevel.cn.entity;

import java.util.List;

/**
 * A wine found by wine/find.
 */
public class WineList {
	private String id;
	private String image;
	private String chinese_name;
	/**
	 * This is text, as in UserInfo and WineDetailStyle, so it must be parsed before any
	 * arithmetic.
	 */
	private String deal_num;
	private String country;
	private String area;
	private String wine;
	private String type;
	private String variety;
	private String wineries;
	/**
	 * This is null until set. The getter returns the stored list itself rather than a copy.
	 */
	private List<WineLocation> supply_location;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getChinese_name() {
		return chinese_name;
	}

	public void setChinese_name(String chinese_name) {
		this.chinese_name = chinese_name;
	}

	public String getDeal_num() {
		return deal_num;
	}

	public void setDeal_num(String deal_num) {
		this.deal_num = deal_num;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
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

	public String getWineries() {
		return wineries;
	}

	public void setWineries(String wineries) {
		this.wineries = wineries;
	}

	public List<WineLocation> getSupply_location() {
		return supply_location;
	}

	public void setSupply_location(List<WineLocation> supply_location) {
		this.supply_location = supply_location;
	}
}
