/*
 * Holds a logged-in user's account fields, including the login key, status flags, VIP text and the
 * ids of paid orders. VIP state is not stored as a field; isVip works it out from paySucOrderIds.
 * The fields are public and also have getters and setters, so both routes read and write the same
 * state.
 */
package com.yq.retrive.entity;

import android.text.TextUtils;

public class LoginEntity {

    public String id;

    public String nickName;

    public String mobile;

    public String loginKey;

    public int status;

    public int freeTryStatus;

    public String paySucOrderIds;

    public String vipDesc;

    public String vipTime;

    public int getFreeTryStatus() {
        return freeTryStatus;
    }

    public String getId() {
        return id;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPaySucOrderIds() {
        return paySucOrderIds;
    }

    public int getStatus() {
        return status;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    public String getVipTime() {
        return vipTime;
    }

    /**
     * True whenever paySucOrderIds is non-null and non-empty, for example "12" gives true and null
     * or "" give false; status, vipTime and vipDesc are not consulted.
     */
    public boolean isVip() {
        return !TextUtils.isEmpty(paySucOrderIds);
    }

    public void setFreeTryStatus(int freeTryStatus) {
        this.freeTryStatus = freeTryStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPaySucOrderIds(String paySucOrderIds) {
        this.paySucOrderIds = paySucOrderIds;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVipDesc(String vipDesc) {
        this.vipDesc = vipDesc;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }


}
