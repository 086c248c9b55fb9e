/*
 * Holds a wide user record of text fields plus one list of comments, each behind a plain getter
 * and setter with no checks. Because it is Serializable, an instance can be stored whole through
 * DoCacheUtil's put(String, Serializable) or placed in an intent. Java serialization then also
 * requires every CommentInfo in the comment list to be serializable; if one is not, the write
 * fails.
 */
package com.dradevel.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A user or contact: the logged-in user (cached under "userInfo", passed in intents as "info") and the
 * users of user/info, user/userdetail, friend lists and contacts. JSON keys as the server sends them.
 */
public class UserInfo implements Serializable {
	/**
	 * The explicit version id stops Java serialization from deriving one from the class shape.
	 * Changing it makes copies serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String key;
	private String name;
	private String avatar;
	private String sex;
	private String cname;
	/**
	 * deal_num, vip and score are text, not numbers, so parse them before comparing. As strings,
	 * "10" sorts before "9".
	 */
	private String deal_num;
	private String vip;
	private String score;
	private String mobile;
	private String milu;
	private String email;
	/**
	 * province_id and city_id are text, while ProvincesInfo keeps pid as an int. Matching a user
	 * to a province entry therefore needs a conversion such as Integer.parseInt, which throws on
	 * null or non-numeric text.
	 */
	private String province_id;
	private String city_id;
	private String cposition;
	private String ctype;
	private String centity;
	private String country;
	private String category;
	private String location;
	private String hx_id;
	private String hx_pass;
	private String hx_pre;
	/**
	 * This is the only non-String instance field. It is null until setComment is called, so
	 * callers must check it before iterating.
	 */
	private List<CommentInfo> comment;
	private String friend;
	private String can;
	private String share_url;
	private String head;
	/**
	 * head and header are separate values with separate accessors, so setting one leaves the other
	 * unchanged.
	 */
	private String header;
	/**
	 * This is the only camel-case property; its accessors are getInPhoneName and setInPhoneName.
	 */
	private String inPhoneName;
	/**
	 * status is text here, whereas MyListInfo keeps its status as an int.
	 */
	private String status;
	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMilu() {
		return milu;
	}

	public void setMilu(String milu) {
		this.milu = milu;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCposition() {
		return cposition;
	}

	public void setCposition(String cposition) {
		this.cposition = cposition;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getCentity() {
		return centity;
	}

	public void setCentity(String centity) {
		this.centity = centity;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getHx_id() {
		return hx_id;
	}

	public void setHx_id(String hx_id) {
		this.hx_id = hx_id;
	}

	public String getHx_pass() {
		return hx_pass;
	}

	public void setHx_pass(String hx_pass) {
		this.hx_pass = hx_pass;
	}

	public String getHx_pre() {
		return hx_pre;
	}

	public void setHx_pre(String hx_pre) {
		this.hx_pre = hx_pre;
	}

	public List<CommentInfo> getComment() {
		return comment;
	}

	public void setComment(List<CommentInfo> comment) {
		this.comment = comment;
	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getCan() {
		return can;
	}

	public void setCan(String can) {
		this.can = can;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getInPhoneName() {
		return inPhoneName;
	}

	public void setInPhoneName(String inPhoneName) {
		this.inPhoneName = inPhoneName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
