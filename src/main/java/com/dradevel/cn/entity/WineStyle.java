/*
 * Serializable summary of one wine: names, origin, category fields, variety, deal count, winery
 * and supply locations. Every field except the location list is text, and toString covers every
 * field. Its fields match DemandDetailListEntity.WineInfo and form a subset of RecommendWine's,
 * but these are separate types with no shared supertype.
 */
package com.dradevel.cn.entity;

import java.io.Serializable;
import java.util.List;

public class WineStyle implements Serializable {

	/**
	 * Fixed at 1L, so serialized instances keep matching this class as long as the value stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	// 酒id
	private String id;
	// 酒照片
	private String image;
	// [中文名称
	private String chinese_name;
	// [外文名称]
	private String foreign_name;
	// [出产国家]
	private String produce_country;
	// [出产地区]
	private String produce_area;
	// [分类 葡萄酒]
	private String category_wine;
	// [分类 标准]
	private String category_type;
	// [葡萄酒品种]
	private String variety;
	// 成交次数
	private String deal_num;
	// [酒厂]
	private String wineries;
	/**
	 * Serializing a WineStyle also serializes this list, so the list and each WineLocation must be
	 * serializable or writeObject throws NotSerializableException.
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

	public String getDeal_num() {
		return deal_num;
	}

	public void setDeal_num(String deal_num) {
		this.deal_num = deal_num;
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

	/**
	 * Null fields print as "null", and supply_location prints through the list's own toString.
	 */
	@Override
	public String toString() {
		return "WineStyle [id=" + id + ", image=" + image + ", chinese_name="
				+ chinese_name + ", foreign_name=" + foreign_name
				+ ", produce_country=" + produce_country + ", produce_area="
				+ produce_area + ", category_wine=" + category_wine
				+ ", category_type=" + category_type + ", variety=" + variety
				+ ", deal_num=" + deal_num + ", wineries=" + wineries
				+ ", supply_location=" + supply_location + "]";
	}

}
