// Stand-in for the NetEase Qiyu customer-service SDK (not served by any registry): the user shown to the service.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;
    public String authToken;
    public String data;
}
