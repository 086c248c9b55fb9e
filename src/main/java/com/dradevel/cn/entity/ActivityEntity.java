/*
 * One class serves two payloads, an event and a banner item, so on any instance only the fields of
 * its source are filled and the rest stay null.
 */
package com.dradevel.cn.entity;

/**
 * An event, as the "activity" of MyAction, and a home banner item (wine/recommend/ data.img).
 */
public class ActivityEntity {
	/**
	 * These are the event fields, used when the object is the activity of a joined-event entry.
	 */
	private String activity_id;
	private String activity_name;
	private String image;
	private String city;
	private String start_time;
	private String address;
	private String cost;
	/**
	 * These are the banner-side fields. type is kept as a string, and nothing here decides whether
	 * item_id or url applies.
	 */
	private String path;
	private String type;
	private String item_id;
	private String url;

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getActivity_name() {
		return activity_name;
	}

	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
