/*
 * Holds the data SDK's shared static settings and builds every endpoint URL as getHost() plus a
 * fixed path.
 */
package com.weltazo.constant;

/**
 * 数据 SDK 的配置：应用 id、上传编码、服务器时间差和数据服务器地址
 */
public class SdkConfig {
	public static String appId;
	/** 上传数据的编码：0 不编码，1 gzip，2 base64 */
	public static int encode = 0;
	/** 服务器时间减本地时间，毫秒 */
	public static long serverTimeOffset = 0;

	/** 系统属性：设置后数据服务器地址取它的值（例如本机上的替身服务器） */
	public static final String HOST_PROPERTY = "weltazo.analytics.host";
	private static final String DEFAULT_HOST = "https://data.weltazo.example";

	public static String getHost() {
		// The property is read on every call, so setting it later redirects all four URLs from
		// then on.
		return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
	}

	public static String getLoginUrl() {
		return getHost() + "/v1/login";
	}

	public static String getInitUrl() {
		return getHost() + "/v1/init";
	}

	public static String getLocationUrl() {
		return getHost() + "/v1/location";
	}

	public static String getUploadUrl() {
		return getHost() + "/v1/upload";
	}
}
