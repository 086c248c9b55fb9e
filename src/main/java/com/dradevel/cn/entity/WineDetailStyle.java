/*
 * Holds a detailed wine record in plain fields with accessors and no checks. Its one computed
 * member, getLocationStr, hands supply_location to DemandUtils.showAddress, so the text follows
 * whichever list was set last. Counts come in mixed forms: collected is an int, while collect and
 * deal_num are text.
 */
package com.dradevel.cn.entity;

import java.util.List;

import com.dradevel.cn.utils.DemandUtils;

/**
 * A wine in detail (wine/detail). The images come under the key "image" and are read as getParentImage();
 * collected is 1 when the user has collected the wine, collect is the collect count as text.
 */
public class WineDetailStyle {
	private String id;
	private String code;
	/**
	 * The getter is named getParentImage and the setter setImage. JavaBeans naming therefore sees
	 * a write-only image property and a separate read-only parentImage property.
	 */
	private List<ImageEntitiy> image;
	/**
	 * This is a full UserInfo here, not the shorter UserData record.
	 */
	private UserInfo user_data;
	/**
	 * This defaults to 0 when never set, while the text count collect beside it defaults to null.
	 */
	private int collected;
	private String collect;
	private String chinese_name;
	private String foreign_name;
	private String produce_country;
	private String produce_area;
	private String category_wine;
	private String category_type;
	private String variety;
	private String wineries;
	/**
	 * This is text, like the deal_num of UserInfo and WineList, so parse it before any arithmetic.
	 */
	private String deal_num;
	/**
	 * This may be null. getLocationStr passes it on unchanged, so how a null or empty list reads
	 * is decided by DemandUtils.showAddress.
	 */
	private List<WineLocation> supply_location;
	private String detail;
	private String default_image;
	private String share_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<ImageEntitiy> getParentImage() {
		return image;
	}

	public void setImage(List<ImageEntitiy> image) {
		this.image = image;
	}

	public UserInfo getUser_data() {
		return user_data;
	}

	public void setUser_data(UserInfo user_data) {
		this.user_data = user_data;
	}

	public int getCollected() {
		return collected;
	}

	public void setCollected(int collected) {
		this.collected = collected;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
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

	public String getCategory_wine() {
		return category_wine;
	}

	public void setCategory_wine(String category_wine) {
		this.category_wine = category_wine;
	}

	public String getCategory_type() {
		return category_type;
	}

	public void setCategory_type(String category_type) {
		this.category_type = category_type;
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

	public String getDeal_num() {
		return deal_num;
	}

	public void setDeal_num(String deal_num) {
		this.deal_num = deal_num;
	}

	public List<WineLocation> getSupply_location() {
		return supply_location;
	}

	public void setSupply_location(List<WineLocation> supply_location) {
		this.supply_location = supply_location;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDefault_image() {
		return default_image;
	}

	public void setDefault_image(String default_image) {
		this.default_image = default_image;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	/** The supply locations as display text. */
	public String getLocationStr() {
		// The text is recomputed on every call and nothing is cached, so a later
		// setSupply_location changes the next result.
		return DemandUtils.showAddress(supply_location);
	}
}
