/*
 * A two-button dialog whose title and message are written into its own layout; cancel closes it
 * through cancel(), and confirm dismisses it and then runs the action set with setOnConfirm, if
 * any.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.yq.recovery.wnhfw.databinding.DialogConfirmBinding;

/** A title, a message, and cancel / confirm buttons; confirm closes the dialog and runs the action. */
public class ConfirmDialog extends Dialog {

    private final DialogConfirmBinding binding;
    private Runnable onConfirm;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogConfirmBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnCancel.setOnClickListener(v -> cancel());
        binding.btnConfirm.setOnClickListener(v -> {
            // Dismissing first means the action runs with this dialog already closed.
            dismiss();
            if (onConfirm != null) onConfirm.run();
        });
    }

    /**
     * The window has no title bar, so the title goes into the layout's text view.
     */
    @Override
    public void setTitle(CharSequence title) {
        binding.tvTitle.setText(title);
    }

    public void setMessage(CharSequence message) {
        binding.tvMessage.setText(message);
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }
}
