package vipdata;

import android.content.Context;

import mvp.BasePresenter;

/** The data manager paywall's calls: the price list (config/global) and the user (user/info). */
public class VipPresenter extends BasePresenter<VipView> {

    public void requestPrice(Context context) {
        post(context, "config/global", null, (code, msg, data, body) -> {
            if (view != null) view.onPriceResult(code == 1, code == 1 ? body : msg);
        });
    }

    /** The answer goes to the view that asked, even once it has closed: it stores the user. */
    public void requestLoginInfo(Context context) {
        VipView asker = view;
        post(context, "user/info", null, (code, msg, data, body) -> asker.onLoginInfoResult(code == 1, code == 1 ? data : msg));
    }
}
