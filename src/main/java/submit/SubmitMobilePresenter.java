/*
 * Posts the order id and phone to order/mobile and passes the reply's code and message to the
 * view, if one is still attached.
 */
package submit;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mvp.BasePresenter;

/** Stores the buyer's phone on an order (order/mobile). */
public class SubmitMobilePresenter extends BasePresenter<SubmitMobileView> {

    public void submitMobile(Context context, String mobile, long orderId) {
        Map<String, String> fields = new HashMap<>();
        fields.put("id", String.valueOf(orderId));
        fields.put("mobile", mobile);
        post(context, "order/mobile", fields, (code, msg, data, body) -> {
            if (view != null) view.onSubmitResult(code, msg);
        });
    }
}
