package n7;

import android.content.Context;

import mvp.BasePresenter;

/** The paywall's calls: the price list when a view is attached (config/global), the user after a payment (user/info). */
public class VipPresenter extends BasePresenter<VipView> {

    @Override
    public void attachView(VipView v) {
        if (v == view) return;
        super.attachView(v);
        post((Context) v, "config/global", null, (code, msg, data, body) -> {
            if (view != null) view.onPriceLoaded(code == 1, code == 1 ? body : msg);
        });
    }

    public void refreshUserInfo(Context context) {
        post(context, "user/info", null, (code, msg, data, body) -> {
            if (view != null) view.onLoginResult(code == 1, code == 1 ? data : msg);
        });
    }
}
