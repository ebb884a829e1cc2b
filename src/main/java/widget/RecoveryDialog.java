package widget;

import android.app.Activity;

import callback.ActionCallback;
import dialog.ConfirmDialog;

/** The retention offer: the goods, the discount (a multiplier, shown as 折) and confirm to pay at it. */
public class RecoveryDialog extends ConfirmDialog {

    public RecoveryDialog(Activity activity) {
        super(activity);
    }

    public void build() {
        show();
    }

    public void setDiscount(float discount) {
        setTitle(String.format("限时优惠 %.1f折", discount * 10));
    }

    public void setConfirmListener(ActionCallback listener) {
        setOnConfirm(listener);
    }
}
