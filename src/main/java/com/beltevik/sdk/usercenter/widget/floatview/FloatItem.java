/*
 * Mutable holder for one floating menu entry; FloatMenuView reads its public fields directly when
 * it builds each cell.
 */
package com.beltevik.sdk.usercenter.widget.floatview;

import android.graphics.Bitmap;

/**
 * 浮标菜单的一项：标题、标题颜色、背景颜色、图标和编号；dotNum 非空时在图标上显示红点。
 */
public class FloatItem {

    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    public String id;
    /**
     * Null by default, so no badge shows; the menu also hides it for an empty string or "0".
     */
    public String dotNum = null;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String id) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }
}
