/*
 * Records an app startup with only a fixed event name and the given timestamp; it carries no
 * account id.
 */
package com.weltazo.model.operate;

public class StartUpModel {
	private String event = "startup";
	private long ts;

	public StartUpModel(long ts) {
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public long getTs() {
		return ts;
	}
}
