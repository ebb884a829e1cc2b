// Stand-in for the NetEase Qiyu customer-service SDK (not served by any registry): where a consultation starts.
package com.qiyukf.unicorn.api;

public class ConsultSource {

    public ConsultSource(String uri, String title, String custom) {
    }
}
