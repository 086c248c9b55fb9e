/*
 * Flat holder for one public demand row. It combines the demand's own fields with a summary of the
 * user who posted it, all kept as strings with plain accessors.
 */
package com.dradevel.cn.entity;

/**
 * A row of the public demand list (demand/list data.list).
 */
public class DemandList {
	private String id;
	private String uid;
	private String image;
	private String content;
	private String name;
	/**
	 * country, area, wine, type and variety are the same set, without wineries, that
	 * DealOfferListAdapter passes to DemandUtils.showWineListDemo for offers.
	 */
	private String country;
	private String area;
	private String wine;
	private String type;
	private String variety;
	/**
	 * Counts and prices such as num, price_num and deal_num are strings. Any arithmetic or sorting
	 * on them needs parsing first, and a missing value is null, not 0.
	 */
	private String num;
	private String delivery_address;
	private String price_num;
	/**
	 * avartar has this spelling in the field, the getter and the setter alike, so callers must use
	 * getAvartar.
	 */
	private String avartar;
	private String uname;
	private String sex;
	/**
	 * vip is a string here. MyAssessAdapter treats a UserData vip of "1" as vip, while
	 * AppMsgEntity holds the flag as a boolean.
	 */
	private String vip;
	/**
	 * score is a string, and MyAssessAdapter runs comment scores through DemandUtils.setScore
	 * before showing them.
	 */
	private String score;
	private String cname;
	private String deal_num;
	private String create_time;
	/**
	 * do_status is stored raw, and this class assigns no meaning to its values.
	 */
	private String do_status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getAvartar() {
		return avartar;
	}

	public void setAvartar(String avartar) {
		this.avartar = avartar;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getDeal_num() {
		return deal_num;
	}

	public void setDeal_num(String deal_num) {
		this.deal_num = deal_num;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDo_status() {
		return do_status;
	}

	public void setDo_status(String do_status) {
		this.do_status = do_status;
	}
}
