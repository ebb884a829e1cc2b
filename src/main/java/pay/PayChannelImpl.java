/*
 * createOrder attaches the listener as the presenter view, posts the params to order/create and
 * reports through that view. detach clears the view, so an answer that arrives later is dropped.
 */
package pay;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import listener.OrderCreateListener;
import mvp.BasePresenter;

/** Creates the order at the backend (order/create); the order is unpaid until the payment says otherwise. */
public class PayChannelImpl extends BasePresenter<OrderCreateListener> implements PayChannel {

    /**
     * Serves as the Context for post, which needs it for the common fields.
     */
    private final Activity activity;

    public PayChannelImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void createOrder(OrderCreateListener listener, boolean flag, Map<String, Object> params) {
        attachView(listener);
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Null values are dropped; the others are sent as their String.valueOf text, so 37
            // becomes "37".
            if (e.getValue() != null) fields.put(e.getKey(), String.valueOf(e.getValue()));
        }
        post(activity, "order/create", fields, (code, msg, data, body) -> {
            // On any code other than 1 the listener gets null.
            if (view != null) view.onOrderCreated(code == 1 ? body : null);
        });
    }

    @Override
    public void detach(Activity activity) {
        detachView();
    }
}
