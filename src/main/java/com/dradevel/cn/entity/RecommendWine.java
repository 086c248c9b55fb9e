/*
 * Mutable data holder for one wine record. Besides the descriptive fields it shares with
 * WineStyle, it carries a code, prices, a certificate, detail, apply and show values, counters,
 * timestamps and an order value. Every field except supply_location is a String, including
 * numeric-looking ones such as selling_price, deal_num and collect, so callers parse them
 * themselves. The class has no toString and is not Serializable.
 */
package com.dradevel.cn.entity;

import java.util.ArrayList;

public class RecommendWine {

	/**
	 * Fields start as null, and nothing in this class validates, trims or converts them.
	 */
	private String id;
	// 录入职员]
	private String user_id;
	// 注册码
	private String code;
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
	// [酒厂]
	private String wineries;
	// [售价]
	private String selling_price;
	// [申报价格]
	private String declaration;
	// [出厂证书]
	private String certificate;
	// [详细参数]
	private String detail;
	// [申请标记]
	private String apply;
	// [展示标记]
	private String show;
	// 成交次数
	private String deal_num;
	// [创建时间]
	private String create_time;
	// [修改时间]
	private String update_time;
	// [申请时间]
	private String apply_time;
	// 收藏次数
	private String collect;
	// [推荐位置标记]
	private String recommend;
	// [排序值]
	private String wineorder;
	/**
	 * Declared as ArrayList rather than List, so the setter accepts only ArrayList at compile
	 * time, unlike WineStyle and MyCollect, whose setters take any List.
	 */
	private ArrayList<WineLocation> supply_location;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getWineries() {
		return wineries;
	}

	public void setWineries(String wineries) {
		this.wineries = wineries;
	}

	public String getSelling_price() {
		return selling_price;
	}

	public void setSelling_price(String selling_price) {
		this.selling_price = selling_price;
	}

	public String getDeclaration() {
		return declaration;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getApply() {
		return apply;
	}

	public void setApply(String apply) {
		this.apply = apply;
	}

	/**
	 * show is a String here, unlike the boolean isShow in MyCollect, and getShow returns it
	 * unchanged.
	 */
	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	/**
	 * deal_num and collect hold counts as text, and there is no increment helper, so changing a
	 * count means parsing it, adding to it and setting it back.
	 */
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

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	/**
	 * wineorder is text, so ordering by it as a String differs from numeric order: "10" sorts
	 * before "9".
	 */
	public String getWineorder() {
		return wineorder;
	}

	public void setWineorder(String wineorder) {
		this.wineorder = wineorder;
	}

	public ArrayList<WineLocation> getSupply_location() {
		return supply_location;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through
	 * getSupply_location.
	 */
	public void setSupply_location(ArrayList<WineLocation> supply_location) {
		this.supply_location = supply_location;
	}
}
