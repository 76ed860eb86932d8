package com.weltazo.em;

/** 性别，按序号上报：0 未知，1 男，2 女 */
public enum GenderType {
	UNKNOWN, MALE, FEMALE
}
