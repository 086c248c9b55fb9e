package com.dradevel.cn.utils;

import java.util.Collection;

public class CollectionUtils {

	/** True for null and for an empty collection. */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
