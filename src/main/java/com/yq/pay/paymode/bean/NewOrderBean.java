package com.yq.pay.paymode.bean;

/** The order/create answer: the new (unpaid) order and what the chosen pay way needs. */
public class NewOrderBean {

    public Data data;

    public static class Data {
        public long id;
        public int payWay;
        public String paySign;
        public WXSIGN wxSign;
    }

    /** The WeChat pay request's fields; codeUrl for the scan way. */
    public static class WXSIGN {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String pack;
        public String sign;
        public String codeUrl;
    }
}
