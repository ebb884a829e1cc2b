/*
 * Each method builds a provider call that returns whether the payment went through and hands it to
 * pay. pay runs that call on the background executor. Then, on the activity's UI thread, it
 * dismisses the shared loading dialog and broadcasts the boolean under PayResultReceiver.KEY_PAID.
 * The scan variants take the same route.
 */
package pay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXPayApi;

import java.util.function.BooleanSupplier;

import core.BackgroundExecutor;
import helper.LoadingHelper;
import widget.PayResultReceiver;

/**
 * Hands each payment to its provider (Alipay's PayTask, WeChat's pay API) off the main thread and
 * broadcasts the answer on the order's action, where PayResultReceiver takes it.
 */
public class PayManagerImpl implements PayManager {

    public PayManagerImpl(Activity activity) {
    }

    @Override
    public void aliPay(Activity activity, String paySign, String aliAction) {
        // Alipay's result map marks success with resultStatus 9000; any other status, or a missing
        // one, counts as not paid.
        pay(activity, aliAction, () -> "9000".equals(new PayTask(activity).payV2(paySign, true).get("resultStatus")));
    }

    @Override
    public void wxPay(Activity activity, String appid, String partnerid, String prepayid, String noncestr,
                      String timestamp, String pack, String sign, String wxAction) {
        // The WeChat call counts as paid only when it returns 0.
        pay(activity, wxAction, () -> new WXPayApi(activity, appid).pay(partnerid, prepayid, noncestr, timestamp, pack, sign) == 0);
    }

    @Override
    public void aliScanPay(Activity activity, long orderId, String paySign, String aliAction) {
        // A scan payment with a sign goes through the same PayTask call as an app payment.
        aliPay(activity, paySign, aliAction);
    }

    @Override
    public void wxScanPay(Activity activity, String codeUrl, long orderId, String wxAction) {
        pay(activity, wxAction, () -> new WXPayApi(activity, null).scanPay(codeUrl) == 0);
    }

    @Override
    public void release(Activity activity) {
    }

    private static void pay(Activity activity, String action, BooleanSupplier provider) {
        BackgroundExecutor.getInstance().execute(() -> {
            // PayTask.payV2 blocks until the payment ends, so the provider call must run off the
            // main thread.
            boolean paid = provider.getAsBoolean();
            activity.runOnUiThread(() -> {
                // The dialog is dismissed only once the result is known, and a false result is
                // broadcast as well, so the receiver hears about both outcomes.
                LoadingHelper.getInstance().dismiss();
                activity.sendBroadcast(new Intent(action).putExtra(PayResultReceiver.KEY_PAID, paid));
            });
        });
    }
}
