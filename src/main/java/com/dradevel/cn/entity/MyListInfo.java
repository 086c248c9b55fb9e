/*
 * Holds one row of the user's own demand list as plain fields, each with a getter and a setter.
 * There is no logic or validation. Fields that are never set keep Java defaults: 0 for the ints
 * and null for the strings.
 */
package com.dradevel.cn.entity;

/**
 * A row of my demands (demand/mylist data.list); status 1 closed, 2 open, 3 offer accepted.
 */
public class MyListInfo {
	/**
	 * The id is an int here, while OfferList and WineList keep their ids as String, so comparing
	 * ids across them needs a conversion.
	 */
	private int id;
	private String image;
	private String content;
	private String name;
	private String country;
	private String area;
	private String wine;
	private String type;
	private String variety;
	/**
	 * The quantity is kept as text, so callers that compute with it must parse it first.
	 */
	private String num;
	private String delivery_address;
	/**
	 * This is text while price_new below is an int, so the two must be converted before they can
	 * be compared or combined.
	 */
	private String price_num;
	private int price_new;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDelivery_address() {
		return delivery_address;
	}

	public void setDelivery_address(String delivery_address) {
		this.delivery_address = delivery_address;
	}

	public String getPrice_num() {
		return price_num;
	}

	public void setPrice_num(String price_num) {
		this.price_num = price_num;
	}

	public int getPrice_new() {
		return price_new;
	}

	public void setPrice_new(int price_new) {
		this.price_new = price_new;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
