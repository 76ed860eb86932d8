/*
 * Typed bean for the whole order-detail reply, with code and msg at the top and a nested DataBean
 * holding the order's fields. Unlike NetReturnModel, data here is a structured object rather than
 * a string, so one parse fills both the envelope and the detail. All fields are plain mutable
 * properties with no validation.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * OrderInformation.do 解密后的整个返回：code、msg 和订单详情 data
 */
public class OrderDetailModel {

    private int code;
    private String msg;
    /**
     * Typed as DataBean instead of a String; it stays null until set, so callers reading detail
     * fields must handle a reply without data.
     */
    private DataBean data;

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return this.data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * 订单详情：金额（分）、商品、状态、游戏名、创建和完成时间（秒）、支付方式、外部订单号、订单类型
     */
    public static class DataBean {
        /**
         * Amount in hundredths of the currency unit per the DataBean comment; e.g. 1999 stands for
         * 19.99.
         */
        private int amount;
        private String productName;
        private int status;
        private String gameName;
        /**
         * Seconds, not milliseconds; multiply by 1000 before building a Date, as BaseUtil.timesOne
         * does.
         */
        private long createTime;
        /**
         * Same seconds unit as createTime; defaults to 0 when not set.
         */
        private long finishTime;
        /**
         * Payment method, external order number and order type are all kept as Strings, while
         * status is an int code.
         */
        private String payMethod;
        private String outTradeNo;
        private String orderType;

        public int getAmount() {
            return this.amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getProductName() {
            return this.productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public int getStatus() {
            return this.status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getGameName() {
            return this.gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public long getCreateTime() {
            return this.createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getFinishTime() {
            return this.finishTime;
        }

        public void setFinishTime(long finishTime) {
            this.finishTime = finishTime;
        }

        public String getPayMethod() {
            return this.payMethod;
        }

        public void setPayMethod(String payMethod) {
            this.payMethod = payMethod;
        }

        public String getOutTradeNo() {
            return this.outTradeNo;
        }

        public void setOutTradeNo(String outTradeNo) {
            this.outTradeNo = outTradeNo;
        }

        public String getOrderType() {
            return this.orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }
    }
}
