/*
 * Loads button titles from a string cached under cacheName, or fetches them from url if none is
 * cached, and turns them into ButtonState objects passed to an OnCallback. A successful fetch
 * caches the data array, so later loadData calls skip the network until cleanCache removes it.
 */
package com.dradevel.cn.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.entity.ButtonState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取并缓存按钮数据源
 */
public class RegisterCacheUtils {

	/** Cache方法 */
	DoCacheUtil doCache;

	/** 上下文 */
	private Context context;

	/** Cache名 */
	private String cacheName;

	/** 数据源 */
	private List<ButtonState> datas;

	/** 网络组件 */
	private AsyncHttpClient client;

	/** 请求路径 */
	private String url;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求路径
	 * @param cacheName
	 *            Cache名称
	 */
	public RegisterCacheUtils(Context context, String url, String cacheName) {
		this.cacheName = cacheName;
		this.context = context;
		this.url = url;

		doCache = DoCacheUtil.get(context);
		client = new AsyncHttpClient();
	}

	/**
	 * 加载数据源
	 * 
	 * @param onCallback
	 */
	public void loadData(final OnCallback onCallback) {

		// On a cache hit the callback runs synchronously inside this call; on a miss it runs later
		// from the response handler, and only when the body parses and code is 0.
		String cache = doCache.getAsString(cacheName);
		if (cache != null) {
			parserJson(cache, onCallback);
		} else {
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String result = new String(responseBody);
					try {
						JSONObject jo = new JSONObject(result);
						int code = jo.getInt("code");

						// getString throws JSONException when "msg" is absent, so such a response
						// is caught below and nothing is cached or delivered.
						jo.getString("msg");

						switch (code) {
						case 0:
							JSONArray ja = jo.getJSONArray("data");
							// Only the data array is cached, which is the form parserJson receives
							// on both paths.
							doCache.put(cacheName, ja.toString());
							parserJson(ja.toString(), onCallback);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {

				}
			});
		}
	}

	/**
	 * 处理Json数据源
	 * 
	 * @param json
	 *            Json字符串
	 * @param onCallback
	 */
	public void parserJson(String json, OnCallback onCallback) {
		datas = new ArrayList<ButtonState>();
		List<String> titles = JSON.parseArray(json, String.class);
		ButtonState bs;
		// Ids start at 1 in list order: ["A","B"] gives A with id 1 and B with id 2, both with
		// state false.
		int i = 1;
		for (String s : titles) {

			bs = new ButtonState(s);
			bs.setState(false);
			bs.setId(i++);
			datas.add(bs);
		}
		if (onCallback != null) {
			onCallback.onSuccess(datas);
		}
	}

	public List<ButtonState> getDatas() {
		return datas;
	}

	/**
	 * 清除数据及缓存
	 */
	public void cleanCache() {
		datas = null;
		doCache.remove(cacheName);
	}

	public interface OnCallback {
		public void onSuccess(List<ButtonState> datas);
	}

}
