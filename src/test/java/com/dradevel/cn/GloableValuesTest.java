/*
 * Checks that GloableValues.cleanData removes a login from every place the app keeps one: the
 * static fields of AppConfig and GloableValues, the DoCacheUtil disk cache, and what a new
 * UserUtils reports. The test first fills all of these as a logged-in user and confirms checkLogin
 * sees that, so the assertions after the call show that cleanData cleared them.
 */
package com.dradevel.cn;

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

import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.UserUtils;

/** A log-out (SetActivity, or code 99 through RemoteLoginUtil) must leave no login behind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GloableValuesTest {

	@Test
	public void cleanDataDropsTheLoginInMemoryAndOnDisk() {
		Context ctx = RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.setId("7");
		info.setName("张三");
		// Logged in as MineFragment.saveInfoLoaction stores it.
		DoCacheUtil cache = DoCacheUtil.get(ctx);
		AppConfig.userInfo = info;
		AppConfig.currentUserStatus = true;
		// The user's key is cached under the user's id, so the "7" lookup after cleanup checks
		// this entry.
		cache.put(info.getId(), "k7");
		cache.put("userInfo", info);
		GloableValues.currentStatus = true;
		GloableValues.currentUserBean = info;
		assertTrue(new UserUtils(ctx).checkLogin());

		GloableValues.cleanData(ctx);

		// A new UserUtils reads the state afresh, so an empty id and vip "0" are what it reports
		// with no user stored.
		UserUtils user = new UserUtils(ctx);
		assertFalse(user.checkLogin());
		assertEquals("", user.getId());
		assertEquals("0", user.getVip());
		assertNull(DoCacheUtil.get(ctx).getAsObject("userInfo"));
		assertNull(DoCacheUtil.get(ctx).getAsString("7"));
		assertFalse(AppConfig.currentUserStatus);
		assertNull(AppConfig.userInfo);
		assertFalse(GloableValues.currentStatus);
		assertNull(GloableValues.currentUserBean);
	}
}
