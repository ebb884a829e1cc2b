/*
 * Holds one page of orders: a total count and a list of Order records, each with payment, refund,
 * device, agreement and VIP details. All fields are public with no accessors or checks; amounts
 * are floats and times are kept as strings in whatever format they arrive.
 */
package com.yq.retrive.entity;

import com.yq.pay.paymode.bean.NewOrderBean;

import java.util.List;

public class OrderList {
    /**
     * Stored on its own, and nothing here ties it to list.size(), so it can describe more orders
     * than the list holds.
     */
    public int total;
    public List<Order> list;

    /**
     * A non-static inner class, so creating one in Java needs an enclosing OrderList instance.
     */
    public class Order {


        public long id;
        public String mobile;
        public String kf;
        public int pkgId;//包ID
        public String packageName;
        public String pkgChannel;
        public int pkgChannelCategory;
        public int orderType;
        public long originalOrderId;
        public int businessType;
        public String payOrderId;//支付订单号
        /**
         * money, refundMoney, refundApplyMoney, actualMoney, refundSecondMoney and discount are
         * all floats, so sums and comparisons carry float rounding.
         */
        public float money;//金额
        public int payWay;//支付方式
        public String payTime;//支付时间
        public int refundStatus;//退款状态
        public int refundType;//退款类型
        public String refundTypeSub;//退款投诉类型子类目
        public String refunder;//退款操作人
        public float refundMoney;//退款金额
        public String refundApplyTime;//退款申请时间
        public String refundApplyer;//退款申请者
        public String refundTime;//退款时间
        public float refundApplyMoney;//退款申请金额
        public String refundRemark;//退款备注
        public String refundImgs;//退款的图片
        public String ipModelMd5;//IP+机型
        public String idfa;
        public String androidid;//androidId
        public String imei;
        public String deviceId;
        public int deviceOs;//设备类型
        public String deviceModel;//设备型号
        public String deviceMaker;
        public String deviceOsVersion;
        public String appId;
        public String mchId;//商户号
        public String remark;//备注
        public String paySign;
        public int renewal;//是否续费单
        /**
         * Points at a price setup record by id only; the record itself is not embedded here.
         */
        public long priceSetupId;//价格设置表id
        /**
         * Kept apart from money, and nothing in this class derives one from the other.
         */
        public float actualMoney;//实付金额
        public float discount;
        public int payDay;
        public String originalDeviceId;
        public long creator;
        public long updater;
        public String createTime;
        public String updateTime;
        public int version;
        public int deleted;
        public String oaid;
        public String courseUrl;
        public String spreadUrl;
        public float refundSecondMoney;
        public String refundContact;
        public String remarkImgs;
        public String agreementNo;
        public String periodAgreementNo;
        public String agreementStatus;
        public String ip;//iP
        public String vipTime;//vip到期时间
        public int serviceStatus;
        public String ua;
        public int status;
        public int demandStatus;// 用户的需求情况
        public String gmtPayment;// 支付时间
        public String originalTransactionId;
        public int versionCode;
        public String versionName;
        public String userCreateTime;
        public int createDay;
        /**
         * Reuses NewOrderBean's WXSIGN type, so a change to that type changes what this field
         * carries.
         */
        public NewOrderBean.WXSIGN wxSign;
    }

}
