// Stand-in for the NetEase Qiyu customer-service SDK (not served by any registry).
package com.qiyukf.unicorn.api;

public interface UnicornImageLoader {
}
