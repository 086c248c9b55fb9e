/*
 * Serializable with a fixed serialVersionUID of 1, so the id does not change when the class is
 * recompiled. score is kept as a string, and the commenter's data is nested in user_info.
 */
package com.dradevel.cn.entity;

import java.io.Serializable;

/**
 * A comment on a user (user/userdetail "comment" list); kept inside the cached UserInfo.
 */
public class CommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String score;
	private String content;
	private String create_time;
	/**
	 * user_info may be null, and MyAssessAdapter checks it before reading avatar or vip.
	 */
	private UserData user_info;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public UserData getUser_info() {
		return user_info;
	}

	public void setUser_info(UserData user_info) {
		this.user_info = user_info;
	}
}
