/*
 * Mutable bean for one user-center row, carrying an id, a type code, an icon id and three text
 * fields.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * 用户中心列表的一行：id、类型（3002 头部 / 3004 普通）、图标、名称、信息和头像地址
 */
public class UserCenterModel {

    private int id;
    /**
     * Raw int; the values 3002 and 3004 named in the class comment are not defined as constants
     * here.
     */
    private int type;
    /**
     * An int id beside imgUrl, so a row can carry both an icon id and an image address.
     */
    private int iconId;
    private String name;
    private String info;
    private String imgUrl;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIconId() {
        return this.iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return this.info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
