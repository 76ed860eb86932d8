/*
 * Mutable holder filled through setters; until they are called, token is null and expire is 0.
 */
package com.weltazo.model.account;

/**
 * 登录返回的 data：token 与过期时间（毫秒）
 */
public class TokenModel {
	private String token;
	private long expire;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpire() {
		return expire;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}
}
