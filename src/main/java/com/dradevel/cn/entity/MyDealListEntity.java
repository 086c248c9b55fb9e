/*
 * Flat holder for one of my offer rows. It pairs the demand's own fields with this offer's price
 * and deal fields, all kept as strings with plain getters and setters.
 */
package com.dradevel.cn.entity;

/**
 * A row of my offers (deal/mylist data.list).
 */
public class MyDealListEntity {
	/**
	 * demand_id links the row to a demand; the class has no field for an id of the offer itself.
	 */
	private String demand_id;
	/**
	 * Two states are kept apart, status and deal_status, both as raw strings, so any code reading
	 * them must pick the right one.
	 */
	private String status;
	private String content;
	private String name;
	private String country;
	private String area;
	private String wine;
	private String type;
	private String variety;
	private String num;
	private String delivery_address;
	/**
	 * price_num and price are separate strings. Neither is parsed or related to the other here,
	 * and a missing value is null.
	 */
	private String price_num;
	private String price;
	private String deal_status;
	/**
	 * left_time is a string as received, so any countdown built from it needs parsing by the
	 * caller.
	 */
	private String left_time;
	/**
	 * thumb is the image field here, where DemandList uses image.
	 */
	private String thumb;
	/**
	 * sign is stored raw, and this class does not check it.
	 */
	private String sign;

	public String getDemand_id() {
		return demand_id;
	}

	public void setDemand_id(String demand_id) {
		this.demand_id = demand_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDeal_status() {
		return deal_status;
	}

	public void setDeal_status(String deal_status) {
		this.deal_status = deal_status;
	}

	public String getLeft_time() {
		return left_time;
	}

	public void setLeft_time(String left_time) {
		this.left_time = left_time;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
