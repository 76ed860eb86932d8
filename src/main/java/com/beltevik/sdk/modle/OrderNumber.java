/*
 * Holds the out_trade_no order number returned when an order is created.
 */
package com.beltevik.sdk.modle;

/**
 * 下单接口返回的订单号
 */
public class OrderNumber {

    private String out_trade_no;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
