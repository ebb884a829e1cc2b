/*
 * Loads the user's order list by posting the screen's parameters, each turned into text, to
 * order/list; the view gets the data on code 1, else the message.
 */
package g7;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mvp.BasePresenter;

/** The user's orders (order/list). */
public class OrderPresenter extends BasePresenter<OrderView> {

    public void loadOrders(Context context, Map<String, Object> params) {
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf gives "null" for a null value.
            fields.put(e.getKey(), String.valueOf(e.getValue()));
        }
        post(context, "order/list", fields, (code, msg, data, body) -> {
            if (view != null) view.onOrdersLoaded(code, code == 1 ? data : msg);
        });
    }
}
