/*
 * Sends a pay result broadcast to one of four callbacks. It matches the broadcast's action against
 * the WeChat and Alipay actions given at construction and reads the boolean KEY_PAID extra.
 */
package widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Takes the pay result broadcast on an order's WeChat or Alipay action (PayManagerImpl sends it). */
public abstract class PayResultReceiver extends BroadcastReceiver {

    public static final String KEY_PAID = "KEY_PAID";

    private final String wxAction;
    private final String aliAction;

    public PayResultReceiver(String wxAction, String aliAction) {
        this.wxAction = wxAction;
        this.aliAction = aliAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing KEY_PAID extra counts as a failed payment.
        boolean paid = intent.getBooleanExtra(KEY_PAID, false);
        if (wxAction.equals(intent.getAction())) {
            if (paid) onWxSuccess(); else onWxFailed();
        } else if (aliAction.equals(intent.getAction())) {
            if (paid) onAliSuccess(); else onAliFailed();
        }
    }

    public abstract void onWxFailed();

    public abstract void onWxSuccess();

    public abstract void onAliFailed();

    public abstract void onAliSuccess();
}
