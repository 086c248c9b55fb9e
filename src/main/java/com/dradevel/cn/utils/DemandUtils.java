/*
 * Builds display strings for demand and wine lists from optional fields. Each field goes through
 * format, which turns null, empty or "null" into null and strips spaces; isEmpty then skips
 * missing parts. Present parts are joined with a middle dot, the wine part is followed by a
 * hyphen, and a single trailing dot is trimmed.
 */
package com.dradevel.cn.utils;

import android.text.TextUtils;

import com.dradevel.cn.entity.WineLocation;

import java.util.List;

/**
 * 需求信息页面处理
 */
public class DemandUtils {

	/**
	 * 拼接需求描述：名称·国家·产区·酒-类型·品种
	 * @return
	 */
	public static String showDemandDemo1(String name, String country, String area, String wine, String type, String variety){
  		
  		StringBuffer sb = new StringBuffer();
  		
  		// format returns null for a missing value, and TextUtils.isEmpty treats null as empty, so
  		// the part is left out with its separator.
  		String name_T = format(name);
  		if(!TextUtils.isEmpty(name_T)){
  			sb.append(name_T + "·");
  		}
  		
  		String country_T = format(country);
  		if(!TextUtils.isEmpty(country_T)){
  			sb.append(country_T + "·");
  		}
  		
  		String area_T = format(area);
  		if(!TextUtils.isEmpty(area_T)){
  			sb.append(area_T + "·");
  		}
  		
  		String wine_T = format(wine);
  		if(!TextUtils.isEmpty(wine_T)){
  			sb.append(wine_T + "-");
  		}
  		
  		String type_T = format(type);
  		if(!TextUtils.isEmpty(type_T)){
  			sb.append(type_T + "·");
  		}
  		
  		String variety_T = format(variety);
  		if(!TextUtils.isEmpty(variety_T)){
  			sb.append(variety_T);
  		}
  		
  		String rst = sb.toString();
  		
  		if(rst.length() > 0){
  			// Example: name "A", country "B" and all others null build "A·B·", which is trimmed to
  			// "A·B".
  			if(rst.lastIndexOf("·") == rst.length() - 1){
  				rst = rst.substring(0, rst.length() - 1);
  			}
  		}
  		
		return rst;
	}

	/**
	 * 几瓶，送货地址
	 * @param num
	 * @param address
	 * @return
	 */
	public static String showDemandDemo2(String num, String address){
		StringBuffer sb = new StringBuffer();
  		
  		String num_T = format(num);
  		if(!TextUtils.isEmpty(num_T)){
  			// Example: num "6" and no address builds "6瓶·", which the trailing-dot check trims to
  			// "6瓶".
  			sb.append(num_T + "瓶·");
  		}
  		
  		String address_T = format(address);
  		if(!TextUtils.isEmpty(address_T)){
  			sb.append(address_T);
  		}
  		
  		String rst = sb.toString();
  		
  		
  		if(rst.length() > 0){
  			if(rst.lastIndexOf("·") == rst.length() - 1){
  				rst = rst.substring(0, rst.length() - 1);
  			}
  		}
  		
		return rst;
	}
	

	/**
  	 * 设置评分
  	 * @param score
  	 */
  	public static float setScore(String score){
  		float _score = 0f;
  		if(!TextUtils.isEmpty(score)){
  			// Rounds to one decimal: "4.26" becomes 42.6, rounds to 43 and divides back to 4.3; an
  			// empty or null score gives 0.
  			_score = Math.round(Float.parseFloat(score) * 10) / 10.0f;
  		}
  		
  		return _score;
  	}
  	
	/**
  	 * 拼接酒款描述：国家·产区·酒-类型·品种·酒庄
  	 * @return
  	 */
  	public static String showWineListDemo(String country, String area, String wine, String type, String variety,  String wineries){
  		
  		StringBuffer sb = new StringBuffer();
  		
  		String country_T = format(country);
  		if(!TextUtils.isEmpty(country_T)){
  			sb.append(country_T + "·");
  		}
  		
  		String area_T = format(area);
  		if(!TextUtils.isEmpty(area_T)){
  			sb.append(area_T + "·");
  		}
  		
  		String wine_T = format(wine);
  		if(!TextUtils.isEmpty(wine_T)){
  			sb.append(wine_T + "-");
  		}
  		
  		String type_T = format(type);
  		if(!TextUtils.isEmpty(type_T)){
  			sb.append(type_T + "·");
  		}
  		
  		String variety_T = format(variety);
  		if(!TextUtils.isEmpty(variety_T)){
  			sb.append(variety_T +"·");
  		}
  		
  		String wineries_T = format(wineries);
  		if(!TextUtils.isEmpty(wineries_T)){
  			sb.append(wineries_T);
  		}
  		
  		String rst = sb.toString();
  		
  		// Same trim rule as the other builders: only one trailing middle dot is removed.
  		if(rst.length() > 0){
  			if(rst.lastIndexOf("·") == rst.length() - 1){
  				rst = rst.substring(0, rst.length() - 1);
  			}
  			
  		}
	
  		return rst;
  	}
  	
  	
  	/**
  	 * 去除空格和null，以及“null”字符串
  	 * @param data
  	 * @return
  	 */
  	public static String format(String data){
  		String tmp = null;
  		if(data != null && data.length() != 0 && !"null".equals(data)){
  			// Only ASCII space characters are removed; "a b" becomes "ab", while "null" and empty
  			// strings give null.
  			tmp = data.replace(" ", "");
  		}
  		return tmp;
  	}
  	
  	/**
  	 * 显示地址
  	 * @return
  	 */
  	public static String showAddress(List<WineLocation> datas){
  		// For each non-null entry, p_name is appended, then "·" plus c_name and a space when
  		// c_name is present and differs from p_name, otherwise just a space; entries with p_name
  		// "X" and c_name "X" give "X ". The result keeps its trailing space.
  		if(!CollectionUtils.isEmpty(datas)){
  			StringBuffer sb = new StringBuffer();
  			for(WineLocation wl : datas){
  				if(wl != null){
  					String p_name = format(wl.getP_name());
  					if(!TextUtils.isEmpty(p_name)){
  						sb.append(p_name);
  					}
  					String c_name = format(wl.getC_name());
  					if(!TextUtils.isEmpty(c_name) && !c_name.equals(p_name)){
  						sb.append("·" + c_name + " ");
  					}else{
  						sb.append(" ");
  					}
  					
				}
  			}

  			return sb.toString();
  		}
  		
  		
  		// Returned when CollectionUtils.isEmpty reports the list as empty.
  		return "";
  	}
}
