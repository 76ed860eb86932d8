/*
 * Each field is set once in the constructor and read only through getters, with no setters and no
 * null or format checks. The arguments follow the field order, so swapping two adjacent strings
 * still compiles.
 */
package com.weltazo.model;

/**
 * 定位结果：国家代码、国家、省、市、系统语言、系统地区代码、IP
 */
public class LocationData {
    private String countryCode;
    private String country;
    private String province;
    private String city;
    private String language;
    private String languageCountryCode;
    private String ip;

    /**
     * Seven String parameters, in the order countryCode, country, province, city, language,
     * languageCountryCode, ip.
     */
    public LocationData(String countryCode, String country, String province, String city,
                        String language, String languageCountryCode, String ip) {
        this.countryCode = countryCode;
        this.country = country;
        this.province = province;
        this.city = city;
        this.language = language;
        this.languageCountryCode = languageCountryCode;
        this.ip = ip;
    }

    public String getCountryCode() {
        return countryCode;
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

    public String getLanguage() {
        return language;
    }

    public String getLanguageCountryCode() {
        return languageCountryCode;
    }

    public String getIp() {
        return ip;
    }
}
