/*
 * One payment option in a list: index, name and icon are fixed at construction, and select is the
 * only value that can change afterwards.
 */
package com.beltevik.sdk.modle;

/**
 * 支付方式
 */
public class PayModeInfo {

    private int payModeIndex;
    private String payModeName;
    private int payModeIcon;
    private boolean select;

    public PayModeInfo(int payModeIndex, String payModeName, int payModeIcon, boolean select) {
        this.payModeIndex = payModeIndex;
        this.payModeName = payModeName;
        this.payModeIcon = payModeIcon;
        this.select = select;
    }

    public int getPayModeIndex() {
        return payModeIndex;
    }

    public String getPayModeName() {
        return payModeName;
    }

    public int getPayModeIcon() {
        return payModeIcon;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Nothing here clears the other options, so keeping a single selection is up to the code that
     * holds the list.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
