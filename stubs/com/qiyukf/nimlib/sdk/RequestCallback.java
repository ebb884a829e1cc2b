// Stand-in for the NetEase Qiyu customer-service SDK (not served by any registry): a request's outcome.
package com.qiyukf.nimlib.sdk;

public interface RequestCallback<T> {

    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
