/*
 * Shows two plan buttons and runs one callback when either is tapped, after setting its type to 0
 * for the first plan or 1 for the second. Labels come from setTabTitles and are then extended by
 * setDiscounts; setup only shows the dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.yq.recovery.wnhfw.databinding.DialogPopupBinding;

import callback.ActionCallback;

/** The paywall's retention offer: the two plans at their discount; a tap runs the callback with type 0 or 1. */
public class PopupDialog extends Dialog {

    private final DialogPopupBinding binding;

    public PopupDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogPopupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    public void setup() {
        show();
    }

    public void setTabTitles(String title1, String title2) {
        binding.btnPlan1.setText(title1);
        binding.btnPlan2.setText(title2);
    }

    public void setDiscounts(float discount1, float discount2) {
        // append adds to the label already set, so this must follow setTabTitles; a discount of
        // 0.85 becomes "  8.5折".
        binding.btnPlan1.append(String.format("  %.1f折", discount1 * 10));
        binding.btnPlan2.append(String.format("  %.1f折", discount2 * 10));
    }

    public void setOnConfirm(ActionCallback callback) {
        binding.btnPlan1.setOnClickListener(v -> choose(callback, 0));
        binding.btnPlan2.setOnClickListener(v -> choose(callback, 1));
    }

    private void choose(ActionCallback callback, int type) {
        // The dialog closes before the callback runs; the callback passed to setOnConfirm must not
        // be null.
        dismiss();
        callback.type = type;
        callback.run();
    }
}
