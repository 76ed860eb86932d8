/*
 * Location event record with event fixed to location; every other field is set only by the
 * constructor and read through getters.
 */
package com.weltazo.model.account;

public class LocationMode {
	private String event = "location";
	private String accountId;
	private String country;
	private String province;
	private String city;
	private String region;
	private String regionCode;
	private String language;
	private String languageCode;
	private long ts;

	/**
	 * Nine arguments, eight of them Strings, in field order: accountId, country, province, city,
	 * region, regionCode, language, languageCode, then ts. Nothing is validated, so a swap of two
	 * strings goes unnoticed.
	 */
	public LocationMode(String accountId, String country, String province, String city, String region, String regionCode, String language, String languageCode, long ts) {
		this.accountId = accountId;
		this.country = country;
		this.province = province;
		this.city = city;
		this.region = region;
		this.regionCode = regionCode;
		this.language = language;
		this.languageCode = languageCode;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public String getLanguage() {
		return language;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public long getTs() {
		return ts;
	}
}
