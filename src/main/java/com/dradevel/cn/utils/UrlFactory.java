/*
 * Builds the server endpoint URLs the app calls, all rooted at baseUrl. Fixed endpoints are static
 * strings joined once when the class loads. Methods that take ids, keys or paging values join
 * baseUrl at call time and add those values as encoded query parameters through Uri.Builder.
 * formatUrl is separate: it joins a parameter map onto a URL by hand and prints the result to
 * standard output for logging.
 */
package com.dradevel.cn.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dradevel.cn.entity.UserInfo;

import java.util.Map;

public class UrlFactory {

	/**
	 * Read once from the milu.baseUrl system property, falling back to the default. The fields
	 * below concatenate it during static initialisation in declaration order, so reassigning
	 * baseUrl later changes only the URLs built inside methods, not these constants. Every path is
	 * appended with no separator, so a property value must end with "/".
	 */
	public static String baseUrl = System.getProperty("milu.baseUrl", "http://www.himilu.com/");

	
	public static String DEMAND_LIST = baseUrl + "demand/list";
	public static String DEMAND_DETAIL = baseUrl + "demand/detail";
	public static String DEMAND_MY_LIST = baseUrl+ "demand/mylist";
	public static String DEAL_MY_LIST = baseUrl + "deal/mylist";
	public static String MY_WINE = baseUrl + "wine/winelist";
	public static String MY_COLLECT = baseUrl + "collect/mylist";
	public static String ADD_COLLECT = baseUrl + "collect/add";
	public static String DEL_COLLECT = baseUrl + "collect/del";
	public static String MY_COMMENT = baseUrl + "comment/mycomment";
	public static String MY_ACTION = baseUrl + "activity/mylist";
	public static String ACTION_DETAIL = baseUrl + "activity/detail";
	public static String ACTION_JOIN = baseUrl+"activity/join";
	public static String USER_FEEDBACK = baseUrl + "user/feedback";
	public static String ABOUT = baseUrl + "site/about";
	public static String SERVICE_PROTOCOL = baseUrl + "site/service";
	
	public static String FRIEND_ADD = baseUrl+"friend/add";
	public static String FRIEND_FIND = baseUrl+"friend/find";
	public static String FRIEND_DEL = baseUrl + "friend/del";
	public static String FRIEND_CONTRACTS = baseUrl+"friend/contracts";
	public static String FRIEND_LIST = baseUrl+"friend/list";
	public static String BLACK_LIST = baseUrl+"user/blacklist";
	public static String ADD_BLACK = baseUrl+"user/addblack";
	public static String DEL_BLACK = baseUrl + "user/delblack";
	public static String REPORT = baseUrl + "user/report";
	public static String USER_DETAIL = baseUrl + "user/userdetail";
	
	
	
	public static String registerUrl = baseUrl+"user/register";	
	public static String editUserInfoUrl = baseUrl + "user/editinfo";
	public static String resetPassUrl = baseUrl + "user/resetpass";
	public static String modifyPassUrl = baseUrl + "user/modifypass";

	public static String GET_PROVINCE_INFO = baseUrl + "location/province"; 
	public static String GET_CITY_INFO = baseUrl + "location/city"; 
	
	public static String DETAIL_OFFER = baseUrl + "deal/add";
	
	
	public static String DETAIL_WINE_SELECT = baseUrl + "wine/select";
	
	public static String WIND_FIND = baseUrl + "wine/find";
	
	
	/**  *******************接口***********************
	 *   # url +参数    最后返回拼接完成的url
	 */
	// 登录：mobile和pass以POST表单发送，密码不进URL
	public static final String loginUrl = baseUrl+"user/apilogin2";
	
	public static final String sendVerifiy = baseUrl+"user/sendcode2";
	
	public static String rebindPhone = baseUrl+"user/rebind";
	
	//获取公司类型
	public static String companyTypePosition = baseUrl+"user/company/type/position";
	public static String companyTypeType = baseUrl+"user/company/type/type";
	public static String companyTypeEntity = baseUrl+"user/company/type/entity";
	public static String companyTypeBusiness = baseUrl+"user/company/type/business";
	public static String companyTypeCountry = baseUrl+"user/company/type/country";
		
	//获取省份信息
	public static String provinceData = baseUrl +"location/province";
	public static String demandAdd = baseUrl +"demand/add/post";
	
	//我的需求-发布/取消
	public static String switchDemandStatus = baseUrl +"demand/switch";
	
	//葡萄酒首页
	public static String wineCountryList  = baseUrl+"wine/countrylist";//: 国别数据
	public static String wineAreaList = baseUrl +"wine/arealist"; //: 产区数据
	public static String varietyList =baseUrl +"wine/varietylist";// : 品种数据
	public static String typeList =baseUrl +"wine/type";// 分类数据
	public static String loacationList = baseUrl +"wine/location";//地区数据
	public static String wineCategory = baseUrl + "wine/category";
	public static String WINE_OTHER_LIST = baseUrl+"wine/otherlist";   //其他需求列表
	
	//葡萄酒推荐
	public static String wineRecommend = baseUrl +"wine/recommend/";
	
	//欢迎界面图片
	public static String START_IMAMGE = baseUrl + "site/welcome";
	
	/**
	 *获取验证码
	 * @param mobile 手机号
	 * @param type 验证码类型
	 */
	public static String sendVerificationCode(String mobile, String type){
		// Uri.Builder percent-encodes each name and value, so a mobile such as "138 0000" is sent
		// as mobile=138%200000, and parameters appear in the order appended.
		String url = Uri.parse(baseUrl+"user/sendcode").buildUpon().appendQueryParameter("mobile", mobile)
			.appendQueryParameter("type", type).toString();
		return url;
	}
	
	public static String getUserInfo(String id, String key){
		String url =Uri.parse(baseUrl+"user/info").buildUpon().appendQueryParameter("id", id).
				appendQueryParameter("key", key).toString();
		return url;
	}
	
	public static String verifyCode(String mobile, String type, String code){
		String url = Uri.parse(baseUrl+"user/verify").buildUpon().appendQueryParameter("mobile", mobile).
				appendQueryParameter("type", type).appendQueryParameter("code", code).toString();
		return url;
	}
	
	public static String cityData(String pid){
		// pid is written into the path as given, without encoding; for example pid "12" gives
		// baseUrl followed by location/city/pid/12.
		String url = baseUrl +"location/city/pid/"+pid;
		return url;
	}
	
	/**
	 * 我的需求列表
	 * @param id
	 * @param key
	 * @param did 起始Id，为空时用"0"
	 * @return
	 */
	public static String myDemandList(String id, String key, String did){
		// Only a null did becomes "0"; an empty string is sent as did= with no value.
		String url = Uri.parse(baseUrl+"demand/mylist").buildUpon()
				.appendQueryParameter("id",id)
				.appendQueryParameter("key", key)
				.appendQueryParameter("did", did==null?"0":did)
				.toString();
		return url;
	}
	
	/**
	 * 酒详情
	 * @param info
	 * @param wid
	 * @return
	 */
	public static String wineDetails(UserInfo info, String wid){
		String url ;
		// A caller with no user passes null and gets only wid, e.g. baseUrl + wine/detail?wid=7;
		// with a user, id and key come before wid.
		if(info != null){
			url = Uri.parse(baseUrl+"wine/detail").buildUpon().appendQueryParameter("id", info.getId()).
					appendQueryParameter("key", info.getKey()).appendQueryParameter("wid", wid).toString();
		}else{
			url = Uri.parse(baseUrl + "wine/detail").buildUpon()
					.appendQueryParameter("wid", wid).toString();
		}
		return url;
	}
	
	public static String demandDetail(String id, String key, String did){
		String url = Uri.parse(baseUrl+"demand/detail").buildUpon().appendQueryParameter("id", id).appendQueryParameter("key", key)
				.appendQueryParameter("did", did).toString();
		return url;
	}
	
	public static String dealAccept(String id, String key, String demand_id, String deal_id){
		String url = Uri.parse(baseUrl+"deal/accept").buildUpon().appendQueryParameter("id", id)
				.appendQueryParameter("key", key).appendQueryParameter("demand_id", demand_id)
				.appendQueryParameter("deal_id", deal_id).toString();
		return url;
	}
	
	/**
	 * 		/deal/mylist
	 * @param id
	 * @param key
	 * @param maxid 为空时用"0"
	 * @return
	 */
	public static String dealList(String id, String key, String maxid  ){
		// maxid follows the same null-to-"0" rule as did in myDemandList, unlike commentList and
		// myActivity, which pass maxid through unchanged.
		String url = Uri.parse(baseUrl+"deal/mylist").buildUpon()
				.appendQueryParameter("id", id)
				.appendQueryParameter("key", key)
				.appendQueryParameter("maxid", maxid==null?"0":maxid)
				.toString();
		
		return url;
	}


	public static String userDetail(String id, String key, String oid){
		String url = Uri.parse(baseUrl+"user/userdetail").buildUpon()
		.appendQueryParameter("id", id)
		.appendQueryParameter("key", key)
		.appendQueryParameter("oid", oid)
		.toString();
		return url;
	}
	
	/**
	 * comment/addcomment     添加一条评论
	 */
	public static String commentAdd(){
		// Takes no parameters and parses then re-serialises the plain path, so the result equals
		// baseUrl + comment/addcomment.
		String url = Uri.parse(baseUrl +"comment/addcomment").toString();
		return url;
	}
	
	/** 评论
	* /comment/list
	* @param id
	* @param key
	* @param oid
	* @param maxid
	* @return
	*/
	public static String commentList(String id, String key, String oid, String maxid){
		String url = Uri.parse(baseUrl +"comment/list").buildUpon()
			.appendQueryParameter("id", id)
			.appendQueryParameter("key", key)
			.appendQueryParameter("oid", oid)
			.appendQueryParameter("maxid", maxid).toString();
		return url;
	}
	
	/** 			我的酒库
	 * @param id
	 * @param key
	 * @param wid
	 * @param search
	 * @return
	 */
	public static String wineMyList(String id, String key, String wid, String search){
		String url = Uri.parse(baseUrl+"wine/winelist").buildUpon()
			.appendQueryParameter("id", id)
			.appendQueryParameter("key", key)
			.appendQueryParameter("wid", wid)
			.appendQueryParameter("search", search).toString();
		return url;
		
	}

	
	/** 拼接url便于看log。
	 * @param url
	 * @param params
	 */
	public static String formatUrl(String url,  Map<String, Object> params){
		String result = "";
		
		// A null or empty url yields an empty string without printing anything; a null params map
		// returns url unchanged, also without printing.
		if(TextUtils.isEmpty(url)){
			result = "";
		}else{
			if(params == null)
				return url;
			String backUrl = "";
			if( !url.contains("?") ){
				backUrl = url + "?";
				for (Map.Entry<String, Object> entry : params.entrySet()) {  
				     String key = entry.getKey();  
				     if(entry.getValue() == null)
				    	 continue;
				     String value = entry.getValue().toString();
				     // Only "%" is escaped here, so the value decodes back to its literal percent
				     // sign; other reserved characters such as "&" or spaces are written as they
				     // are.
				     if(value.indexOf("%")!= -1){
				    	 value = value.replace("%", "%25");
				     }
				     backUrl = backUrl + key +"=" +value+"&";  
				}  
				// drop the trailing "&" (or "?" when there are no params)
				backUrl = backUrl.substring(0, backUrl.length()-1);
			}else{
				backUrl = url;
				 for (Map.Entry<String, Object> entry : params.entrySet()) {  
				     String key = entry.getKey();  
				     if(entry.getValue() == null)
				    	 continue;
				     String value = entry.getValue().toString();  
				     
				     backUrl = backUrl + "&" + key +"=" +value;  
				}
			}
			// Printed to standard output for every non-empty url with a non-null map, then
			// returned.
			System.out.println(backUrl);
			result = backUrl;
		}
		return result;
	}
	
	
	/**
	 * maxid is appended as given, with no default for null.
	 */
	public static String myActivity(String id, String key, String maxid){
		String url = Uri.parse(baseUrl+"activity/mylist").buildUpon()
			.appendQueryParameter("id", id)
			.appendQueryParameter("key", key)
			.appendQueryParameter("maxid", maxid).toString();
		return url;
	}
}
