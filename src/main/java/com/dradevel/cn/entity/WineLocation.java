/*
 * Holds a province name and city name pair. It is Serializable so it can sit inside serialized
 * objects and intent extras.
 */
package com.dradevel.cn.entity;

import java.io.Serializable;

/**
 * A supply location: province and city names.
 */
public class WineLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String p_name;
	private String c_name;

	public String getP_name() {
		return p_name;
	}

	public void setP_name(String p_name) {
		this.p_name = p_name;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}
}
