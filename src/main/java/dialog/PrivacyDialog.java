/*
 * Shows the consent dialog, which only its agree and cancel buttons can close. Each button
 * dismisses the dialog and then calls the listener, if one is set; the two link texts run whatever
 * actions the caller registers and do nothing until then. show stretches the window to full width
 * at the height given to the constructor.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import com.yq.recovery.wnhfw.databinding.DialogPrivacyBinding;

/** The first launch's consent dialog: the two agreement links, agree and cancel. */
public class PrivacyDialog extends Dialog {

    public interface Listener {
        void onAgree();

        void onCancel();
    }

    private final DialogPrivacyBinding binding;
    private final int height;
    private Listener listener;

    public PrivacyDialog(Activity activity, int height) {
        super(activity);
        this.height = height;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogPrivacyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Back key and outside taps are ignored, so the user must choose.
        setCancelable(false);
        binding.btnAgree.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onAgree();
        });
        binding.btnCancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel();
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnPrivateClickListener(Runnable action) {
        binding.tvPrivate.setOnClickListener(v -> action.run());
    }

    public void setOnUserAgreeClickListener(Runnable action) {
        binding.tvUserAgree.setOnClickListener(v -> action.run());
    }

    @Override
    public void show() {
        super.show();
        // The size is applied after super.show(), on every show.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }
}
