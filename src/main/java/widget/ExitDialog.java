/*
 * Fills a ConfirmDialog with the unpaid-order leave warning and shows it on build. The confirm
 * listener is handed on to setOnConfirm.
 */
package widget;

import android.app.Activity;

import dialog.ConfirmDialog;

/** Leaving the pay sheet: confirm leaves. */
public class ExitDialog extends ConfirmDialog {

    public ExitDialog(Activity activity) {
        super(activity);
    }

    public void build() {
        setTitle("提示");
        setMessage("订单还未支付，确定要离开吗？");
        show();
    }

    public void setConfirmListener(Runnable listener) {
        setOnConfirm(listener);
    }
}
