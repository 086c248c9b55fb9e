/*
 * Checks ParserUtils on literal replies. Code 0, as a string or a number, counts as success, and
 * text that is not JSON is a failure rather than an exception.
 */
package com.dradevel.cn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reply rules that every server call of the app rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParserUtilsTest {

	@Test
	public void codeZeroIsSuccessAndMsgIsRead() {
		assertTrue(ParserUtils.isOK("{\"code\":\"0\",\"msg\":\"ok\"}"));
		assertTrue(ParserUtils.isOK("{\"code\":0,\"msg\":\"ok\"}"));
		assertFalse(ParserUtils.isOK("{\"code\":\"99\",\"msg\":\"stale\"}"));
		assertFalse(ParserUtils.isOK("not json"));
		assertEquals("stale", ParserUtils.getMsg("{\"code\":\"99\",\"msg\":\"stale\"}"));
		assertEquals(99, ParserUtils.getCode("{\"code\":\"99\",\"msg\":\"stale\"}"));
		// A reply without code gives -1.
		assertEquals(-1, ParserUtils.getCode("{}"));
	}
}
