/*
 * Writes a login object and a plain string through DoCacheUtil, then reads them back through fresh
 * get calls and new UserUtils instances. What is tested is therefore the stored state rather than
 * one object's fields. Removing the login entry must make checkLogin false and getKey empty.
 */
package com.dradevel.cn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dradevel.cn.entity.UserInfo;

/** The cached login that auto-login and every request's id/key rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DoCacheUtilTest {

	@Test
	public void cachedUserIsReadByLaterInstancesUntilRemoved() {
		Context ctx = RuntimeEnvironment.getApplication();
		// A user/userdetail-like reply: the nested comments must survive the cache too.
		UserInfo info = JSON.parseObject("{\"id\":\"7\",\"key\":\"k7\",\"name\":\"张三\",\"vip\":\"0\","
				+ "\"comment\":[{\"user_id\":\"8\",\"score\":\"4.5\",\"user_info\":{\"avatar\":\"a.png\",\"vip\":\"1\"}}]}",
				UserInfo.class);
		// The object is stored under UserUtils.NAME, the key that UserUtils reads for its id and
		// key.
		DoCacheUtil.get(ctx).put(UserUtils.NAME, info);
		DoCacheUtil.get(ctx).put("wineCategory", "[{\"name\":\"葡萄酒\"}]");

		UserUtils user = new UserUtils(ctx);
		assertTrue(user.checkLogin());
		assertEquals("7", user.getId());
		assertEquals("k7", user.getKey());
		UserInfo cached = (UserInfo) DoCacheUtil.get(ctx).getAsObject(UserUtils.NAME);
		assertEquals("张三", cached.getName());
		// Checks two levels deep that the nested comment list and its user_info came back with
		// their values.
		assertEquals("1", cached.getComment().get(0).getUser_info().getVip());
		assertEquals("[{\"name\":\"葡萄酒\"}]", DoCacheUtil.get(ctx).getAsString("wineCategory"));

		DoCacheUtil.get(ctx).remove(UserUtils.NAME);
		assertNull(DoCacheUtil.get(ctx).getAsObject(UserUtils.NAME));
		assertFalse(new UserUtils(ctx).checkLogin());
		assertEquals("", new UserUtils(ctx).getKey());
		// A key that was never written gives null, not an empty string.
		assertNull(DoCacheUtil.get(ctx).getAsString("noSuchKey"));
	}
}
