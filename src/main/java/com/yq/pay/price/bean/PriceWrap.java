/*
 * Holds a response envelope: a status code, a message and a PriceAllConfig payload with the price
 * list, payment app configurations, customer-service keys and display switches. Every nested type
 * is a non-static inner class, so creating one directly in Java needs an enclosing PriceWrap
 * instance, as in wrap.new PriceBean(). The nested types only carry values and do not check them.
 */
package com.yq.pay.price.bean;

import java.util.List;

/**
 * The same fields are reached through getters and setters, and nothing links code or msg to
 * whether data is set.
 */
public class PriceWrap {

    private int code;
    private String msg;
    /**
     * May stay null, and getData hands back whatever was last set without substituting a default.
     */
    private PriceAllConfig data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public PriceAllConfig getData() {
        return data;
    }

    public void setData(PriceAllConfig data) {
        this.data = data;
    }

    /**
     * Groups each configuration block of the payload; all its fields are public and have no
     * accessors.
     */
    public class PriceAllConfig {

        /**
         * Each PriceBean is one purchasable package with its own price, discount, duration and
         * device filters.
         */
        public List<PriceBean> priceList;
        public AliRtc aliRtc;
        public KfConfig kfKey;
        public String switchAOrB;
        public String warmPrompt;//温馨提示
        public String refundBtn;//退款按钮名
        /**
         * Starts at 1 whenever the object is built through its constructor and keeps that value
         * unless it is overwritten.
         */
        public int homeSwitch = 1;
        public String complaintRefund;
        public int hoursOfFreeUse;
        public String freeUseOfEquipment;
        public int loginEntrySwitch;
        public int copywritingSwitch;
        public String onlineServiceStatus;
        public String serviceTel;
        public String priceDisplayMethod;
        public int payRetentionPopoverNum;
        /**
         * Only one WeChat configuration is held, while alipayAppIdConfig is a list.
         */
        public WxPayConfig weiXinAppIdConfig;
        /**
         * Each entry pairs an appId with its own orderTypeList string and desc, and the order of
         * the list is kept as given.
         */
        public List<AliPayConfig> alipayAppIdConfig;
        /**
         * The four flags are Strings, not booleans, so code reading them must compare string
         * values.
         */
        public PayWaySwitch payWaySwitch;
    }

    /**
     * Holds one switch string per payment route, for app and scan payment through each of the two
     * providers.
     */
    public class PayWaySwitch {
        public String wxpayapp;
        public String alipayapp;
        public String alipayscan;
        public String wxpayscan;
    }

    public class Qiyu {

        public String appKey;

    }

    public class Meiqia {

        public String appKey;

    }

    /**
     * Nests the Qiyu and Meiqia objects, each of which carries only an appKey.
     */
    public class KfConfig {

        public Qiyu qiyu;
        public Meiqia meiqia;

    }

    /**
     * Holds three plain strings, gslb, appId and appToken, with no checks on them.
     */
    public class AliRtc {

        public String gslb;
        public String appId;
        public String appToken;

    }

    /**
     * Unlike the other inner classes, it keeps its fields private behind getters and setters.
     */
    public class PriceBean {
        private int id;
        private String pkgChannel;
        private int deviceOs;
        private int devices;
        private int orderType;
        private String name;
        private float costPrice;
        /**
         * costPrice, price and discount are stored separately, and no method here derives one from
         * another.
         */
        private float price;//现价
        private float discount;
        private int version;
        private int deleted;
        private String createTime;
        private String updateTime;
        private int duration;
        private String descr;
        private String title;

        public int getId() {
            return id;
        }

        public String getPkgChannel() {
            return pkgChannel;
        }

        public int getDeviceOs() {
            return deviceOs;
        }

        public int getDevices() {
            return devices;
        }

        public int getOrderType() {
            return orderType;
        }

        public String getName() {
            return name;
        }

        public float getCostPrice() {
            return costPrice;
        }

        public float getPrice() {
            return price;
        }

        public int getDeleted() {
            return deleted;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }


        public String getTitle() {
            return title;
        }

        public int getDuration() {
            return duration;
        }

        public String getDescr() {
            return descr;
        }


        public float getDiscount() {
            return discount;
        }

        public int getVersion() {
            return version;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPkgChannel(String pkgChannel) {
            this.pkgChannel = pkgChannel;
        }

        public void setDeviceOs(int deviceOs) {
            this.deviceOs = deviceOs;
        }

        public void setDevices(int devices) {
            this.devices = devices;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setCostPrice(float costPrice) {
            this.costPrice = costPrice;
        }

        public void setPrice(float price) {
            this.price = price;

        }

        public void setDiscount(float discount) {
            this.discount = discount;

        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public void setDescr(String descr) {
            this.descr = descr;
        }


        /**
         * Returns the same price field as getPrice, so the two getters always agree.
         */
        public float getPrice1() {
            return price;
        }
    }

    /**
     * Holds the WeChat appId with its mchId.
     */
    public class WxPayConfig{
        public String appId;
        public String mchId;
    }

    /**
     * Holds one Alipay appId together with the order types and description that go with it.
     */
    public class AliPayConfig{
        public String appId;
        public String orderTypeList;
        public String desc;
    }
}
