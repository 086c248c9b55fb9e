/*
 * Holds a wine type filter entry of name, count, wine and type, all text; toString builds its
 * label.
 */
package com.dradevel.cn.entity;

/**
 * A wine type filter row of wine/type.
 */
public class WineType {
	private String name;
	private String num;
	private String wine;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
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

	@Override
	public String toString() {
		// The label has the same form as WineFilterLocation's: name "Red" with num "5" gives
		// "Red(5)".
		return name + "(" + num + ")";
	}
}
