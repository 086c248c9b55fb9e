/*
 * Holds a compact user summary of text fields with accessors. It is Serializable, so it can go
 * through Java object streams, such as DoCacheUtil's put(String, Serializable), or into intent
 * extras.
 */
package com.dradevel.cn.entity;

import java.io.Serializable;

/**
 * The short user record nested as "user_info" in demand, offer and comment replies.
 */
public class UserData implements Serializable {
	/**
	 * The explicit version id stops Java serialization from deriving one from the class shape.
	 * Changing it makes previously serialized copies fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String uname;
	private String avatar;
	private String cname;
	private String deal_num;
	private String score;
	private String sex;
	private String vip;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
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
}
