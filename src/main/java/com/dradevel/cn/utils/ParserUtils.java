/*
 * Reads server JSON with org.json. The map and list converters return null for null or empty
 * input; otherwise they return whatever was collected before an error. The response helpers pull
 * "result", "data.page_count", "code" or "msg" from a root object. Every parse error is logged and
 * replaced by a default value instead of being thrown.
 */
package com.dradevel.cn.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {
	
	private static final String TAG = "ParserUtils";
	
	/**
	 * json转成Map对象
	 * @param json
	 * @param keys
	 * @return
	 */
	public static Map<String, String> jsonToMap(String json, String [] keys){
		// null here means there was no input; a parse error instead returns the map filled so far,
		// which may be empty.
		if(json == null || json.length() == 0 || keys == null){
			return null;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		
		JSONObject jsonObject;
		try {
			
			jsonObject = new JSONObject(json);
			String value;
			for(int i = 0; i < keys.length; i++){
				// getString turns numbers into strings; a missing key throws and ends the loop, so
				// later keys are absent from the map.
				value = jsonObject.getString(keys[i]);
				map.put(keys[i], value);
			}
			
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		
		return map;
	}
	
	/**
	 * json转成Map列表
	 * @param json
	 * @param keys
	 * @return
	 */
	public static List<Map<String, String>> jsonToMapList(String json, String [] keys){
		if(json == null || json.length() == 0|| keys == null){
			return null;
		}
		
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		
		JSONArray jsonArray;
		String value;
		try {
			jsonArray = new JSONArray(json);
			JSONObject jsonObject;
			
			// An element that lacks a key stops the whole loop: earlier maps are kept and the
			// current one is dropped.
			for(int i = 0; i < jsonArray.length(); i++){
				jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				for(int j = 0; j < keys.length; j++){
					value = jsonObject.getString(keys[j]);
					map.put(keys[j], value);
				}
				
				mapList.add(map);
			}
			
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		
		return mapList;
	}
	
	/**
	 * json转成List
	 * @param json
	 * @return
	 */
	public static List<String> jsonToList(String json){
		if(json == null || json.length() == 0){
			return null;
		}
		
		List<String> list = new ArrayList<String>();
		
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(json);
			
			String value;
			for(int i = 0; i < jsonArray.length(); i++){
				value = jsonArray.getString(i);
				list.add(value);
			}
			
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		
		return list;
	}
	
	/**
	 * 获取总页数
	 * @param json
	 * @return
	 */
	public static int getPageCount(String json){
		
		JSONObject root;
		int pageCount = 0;
		try {
			// Gives a nonzero count only when "result" is "success" and data.page_count reads as
			// an int; otherwise 0.
			root = new JSONObject(json);
			String result = root.getString("result");
			if("success".equals(result)){
				JSONObject jsonObject = root.getJSONObject("data");
				pageCount = jsonObject.getInt("page_count");
			}
			
		} catch (JSONException e) {
			Log.i(TAG, e.toString());
		}
		
		
		return pageCount;
	}
	
	/**
	 * 根据code判断json是否成功
	 * @param json
	 * @return
	 */
	public static boolean isOK(String json){
		
		JSONObject root;
		boolean isOk = false;
		try {
			root = new JSONObject(json);
			// Compared as a string, so both {"code":0} and {"code":"0"} count as success.
			String code = root.getString("code");
			if("0".equals(code)){
				isOk = true;
			}
			
		} catch (JSONException e) {
			Log.i(TAG, e.toString());
		}
		
		
		return isOk;
	}
	
	/**
	 * 获取msg信息
	 * @param json
	 * @return
	 */
	public static String getMsg(String json){
		JSONObject root;
		// Returned unchanged when "msg" is missing or the text is not a JSON object.
		String msg = "";
		try {
			root = new JSONObject(json);
			msg = root.getString("msg");
			
		} catch (JSONException e) {
			Log.i(TAG, e.toString());
		}
		
		return msg;
	}
	
	/**
	 * 获取code
	 * @param json
	 * @return
	 */
	public static int getCode(String json){
		JSONObject root;
		// Stays -1 when "code" is missing or cannot be read as an int.
		int code = -1;
		try {
			root = new JSONObject(json);
			code = root.getInt("code");
			
		} catch (JSONException e) {
			Log.i(TAG, e.toString());
		}
		
		return code;
	}
}
