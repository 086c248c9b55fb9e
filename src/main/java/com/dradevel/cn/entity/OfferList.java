/*
 * Holds one wine the user can offer, as plain fields with a getter and a setter each and no logic.
 * Every field except checkState is text, including the id.
 */
package com.dradevel.cn.entity;

/**
 * One of my wines to offer (wine/select); checkState is the local selection.
 */
public class OfferList {
	/**
	 * The id is a String here, while MyListInfo uses an int id.
	 */
	private String id;
	private String image;
	private String chinese_name;
	private String country;
	private String area;
	private String wine;
	private String type;
	private String variety;
	private String wineries;
	/**
	 * The flag is false on every new instance, so a freshly built row stays unselected until
	 * setCheckState(true) is called on that object.
	 */
	private boolean checkState;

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

	/**
	 * This uses the bean convention for boolean properties: the is-prefixed getter pairs with
	 * setCheckState.
	 */
	public boolean isCheckState() {
		return checkState;
	}

	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
	}
}
