// Stand-in for the NetEase Qiyu customer-service SDK (not served by any registry).
package com.qiyukf.unicorn.api.event;

public class SDKEvents {
    public EventProcessFactory eventProcessFactory;
}
