/*
 * Mutable data holder for one deal under a demand. It keeps ids, price, thumb, create_time and
 * apply as strings, plus a UserData and a WineInfo object. WineInfo is an inner, non-static class,
 * so each instance belongs to an enclosing DemandDetailListEntity. Neither class is Serializable,
 * and only WineInfo overrides toString.
 */
package com.dradevel.cn.entity;

import java.util.List;

public class DemandDetailListEntity {

	private String id;
	private String demand_id;
	private String user_id;
	/**
	 * price is a String, so any numeric use needs parsing by the caller, and no format is enforced
	 * here.
	 */
	private String price;
	private String wine_id;
	private String thumb;
	private String create_time;
	private String apply;
	private UserData user_info;
	/**
	 * The id fields and the nested objects are independent. For example, setting wine_id does not
	 * update wine_info, and setting user_id does not update user_info.
	 */
	private WineInfo wine_info;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDemand_id() {
		return demand_id;
	}
	public void setDemand_id(String demand_id) {
		this.demand_id = demand_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getWine_id() {
		return wine_id;
	}
	public void setWine_id(String wine_id) {
		this.wine_id = wine_id;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getApply() {
		return apply;
	}
	public void setApply(String apply) {
		this.apply = apply;
	}
	
	public UserData getUser_info() {
		return user_info;
	}
	public void setUser_info(UserData user_info) {
		this.user_info = user_info;
	}
	
	public WineInfo getWine_info() {
		return wine_info;
	}
	public void setWine_info(WineInfo wine_info) {
		this.wine_info = wine_info;
	}
	
	 /**
	  * Being non-static, it can only be created through an enclosing instance, as outer.new
	  * WineInfo(), and it holds a hidden reference to that outer object. Its fields match
	  * WineStyle field for field, but the two are separate types, so values have to be copied
	  * across one by one.
	  */
	 public class WineInfo {
		 
		    private String id;
		    private String image;
		    private String chinese_name;
		    private String foreign_name;
		    private String produce_country;
		    private String produce_area;
		    private String category_wine;
		    private String category_type;
		    private String deal_num;
		    private String variety;
		    private String wineries;
		    /**
		     * Stored and returned by reference, without copying.
		     */
		    private List<WineLocation> supply_location;
		    
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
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
			public String getDeal_num() {
				return deal_num;
			}
			public void setDeal_num(String deal_num) {
				this.deal_num = deal_num;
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
			public List<WineLocation> getSupply_location() {
				return supply_location;
			}
			public void setSupply_location(List<WineLocation> supply_location) {
				this.supply_location = supply_location;
			}
			/**
			 * Prints supply_location through the list's own toString, which calls toString on each
			 * WineLocation in turn.
			 */
			@Override
			public String toString() {
				return "WineInfo [id=" + id + ", image=" + image
						+ ", chinese_name=" + chinese_name + ", foreign_name="
						+ foreign_name + ", produce_country=" + produce_country
						+ ", produce_area=" + produce_area + ", category_wine="
						+ category_wine + ", category_type=" + category_type
						+ ", deal_num=" + deal_num + ", variety=" + variety
						+ ", wineries=" + wineries + ", supply_location="
						+ supply_location + "]";
			}
			
		 }
	
}
