/*
 * Contract for creating a backend order and for letting go of the listener afterwards.
 */
package pay;

import android.app.Activity;

import java.util.Map;

import listener.OrderCreateListener;

public interface PayChannel {

    void createOrder(OrderCreateListener listener, boolean flag, Map<String, Object> params);

    void detach(Activity activity);
}
