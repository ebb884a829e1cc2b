/*
 * Contract for starting Alipay and WeChat payments, by app or by scan code. Each payment reports
 * to the broadcast action it is given. release lets go of the activity.
 */
package pay;

import android.app.Activity;

public interface PayManager {

    void aliPay(Activity activity, String paySign, String aliAction);

    void wxPay(Activity activity, String appid, String partnerid, String prepayid, String noncestr,
               String timestamp, String pack, String sign, String wxAction);

    void aliScanPay(Activity activity, long orderId, String paySign, String aliAction);

    void wxScanPay(Activity activity, String codeUrl, long orderId, String wxAction);

    void release(Activity activity);
}
