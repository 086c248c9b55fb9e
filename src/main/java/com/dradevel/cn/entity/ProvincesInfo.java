/*
 * Holds a province id and name with its list of cities, as plain fields and accessors only.
 */
package com.dradevel.cn.entity;

import java.util.List;

/**
 * A province of the local province/city database with its cities.
 */
public class ProvincesInfo {
	private int pid;
	private String pname;
	/**
	 * This is null until setCitys is called. The getter hands back the stored list itself, not a
	 * copy.
	 */
	private List<AeraInfo> citys;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public List<AeraInfo> getCitys() {
		return citys;
	}

	public void setCitys(List<AeraInfo> citys) {
		this.citys = citys;
	}
}
