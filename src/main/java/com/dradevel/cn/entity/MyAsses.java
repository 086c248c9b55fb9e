package com.dradevel.cn.entity;

/**
 * A comment that another user made on me (comment/mycomment): the same fields as CommentInfo.
 */
public class MyAsses extends CommentInfo {
	private static final long serialVersionUID = 1L;
}
