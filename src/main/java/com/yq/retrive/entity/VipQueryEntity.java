/*
 * Holds a mobile number, two order-id strings and an explicitly set isVip flag.
 */
package com.yq.retrive.entity;

public class VipQueryEntity {
    public String mobile;
    public String paySucOrderIds;
    public String orderIds;
    public boolean isVip;
}
