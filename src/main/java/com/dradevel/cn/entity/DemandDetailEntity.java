/*
 * Mutable data holder for one demand record, read and written only through getters and setters,
 * with a toString that prints every field. It nests a UserData in user_info, a single
 * DemandDetailListEntity in my_deal and a list of them in deal_list. Nothing here keeps my_deal in
 * step with deal_list. Unlike several sibling entities, it does not implement Serializable.
 */
package com.dradevel.cn.entity;

import java.util.List;

public class DemandDetailEntity {
	
	/**
	 * String and object fields start as null, and the int and long fields start as 0, until a
	 * setter runs. An unset number therefore looks the same as a real zero.
	 */
	private String id;
	private String uid;
	private String content;
	private String image;
	private String name;
	private String country;
	private String area;
	// 葡萄酒，利口酒等
	private String wine;
	// 标准、起泡等
	private String type;
	// 香槟、陈年等
	private String variety;
	private String num;
	private int delivery_pid;
	private int delivery_cid;
	private String delivery_address;
	/**
	 * price_num and price_new are plain ints, with no range check or scaling, and 0 also stands
	 * for a value that was never set.
	 */
	private int price_num;
	private int price_new;
	private String create_time;
	private String end_time;
	/**
	 * left_time is kept as text while rest_time is a long. Neither is derived from the other, or
	 * from create_time and end_time, anywhere in this class.
	 */
	private String left_time;
	private long rest_time;
	private String status;
	private UserData user_info;
	private DemandDetailListEntity my_deal;
	/**
	 * The setter stores the given list and the getter returns that same reference without copying,
	 * so changes through either reference show in both.
	 */
	private List<DemandDetailListEntity> deal_list;
	// 该需求当前状态判断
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public int getDelivery_pid() {
		return delivery_pid;
	}

	public void setDelivery_pid(int delivery_pid) {
		this.delivery_pid = delivery_pid;
	}

	public int getDelivery_cid() {
		return delivery_cid;
	}

	public void setDelivery_cid(int delivery_cid) {
		this.delivery_cid = delivery_cid;
	}

	public String getDelivery_address() {
		return delivery_address;
	}

	public void setDelivery_address(String delivery_address) {
		this.delivery_address = delivery_address;
	}

	public int getPrice_num() {
		return price_num;
	}

	public void setPrice_num(int price_num) {
		this.price_num = price_num;
	}

	public int getPrice_new() {
		return price_new;
	}

	public void setPrice_new(int price_new) {
		this.price_new = price_new;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getLeft_time() {
		return left_time;
	}

	public void setLeft_time(String left_time) {
		this.left_time = left_time;
	}

	public long getRest_time() {
		return rest_time;
	}

	public void setRest_time(long rest_time) {
		this.rest_time = rest_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public UserData getUser_info() {
		return user_info;
	}

	public void setUser_info(UserData user_info) {
		this.user_info = user_info;
	}

	public List<DemandDetailListEntity> getDeal_list() {
		return deal_list;
	}

	public void setDeal_list(List<DemandDetailListEntity> deal_list) {
		this.deal_list = deal_list;
	}

	public String getDo_status() {
		return do_status;
	}

	public void setDo_status(String do_status) {
		this.do_status = do_status;
	}

	public DemandDetailListEntity getMy_deal() {
		return my_deal;
	}

	public void setMy_deal(DemandDetailListEntity my_deal) {
		this.my_deal = my_deal;
	}
	
	/**
	 * Concatenation calls toString on user_info, on my_deal and on each deal_list element.
	 * DemandDetailListEntity does not override toString, so those deals print as class name plus
	 * hash code, and null fields print as "null".
	 */
	@Override
	public String toString() {
		return "DemandDetailEntity [id=" + id + ", uid=" + uid + ", content="
				+ content + ", image=" + image + ", name=" + name
				+ ", country=" + country + ", area=" + area + ", wine=" + wine
				+ ", type=" + type + ", variety=" + variety + ", num=" + num
				+ ", delivery_pid=" + delivery_pid + ", delivery_cid="
				+ delivery_cid + ", delivery_address=" + delivery_address
				+ ", price_num=" + price_num + ", price_new=" + price_new
				+ ", create_time=" + create_time + ", end_time=" + end_time
				+ ", left_time=" + left_time + ", rest_time=" + rest_time
				+ ", status=" + status + ", user_info=" + user_info
				+ ", my_deal=" + my_deal + ", deal_list=" + deal_list
				+ ", do_status=" + do_status + "]";
	}
	
	
	
}
