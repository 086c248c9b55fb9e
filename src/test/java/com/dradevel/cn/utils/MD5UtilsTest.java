package com.dradevel.cn.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sign of the password reset (FindPassword2) is this digest. */
public class MD5UtilsTest {

	@Test
	public void givesTheLowercaseHexDigest() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getMd5Value("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.getMd5Value(""));
	}
}
