/*
 * Empty Serializable type with no fields or methods of its own.
 */
package com.dradevel.cn.entity;

import java.io.Serializable;

public class CEUserEntity implements Serializable {
	
}
