package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.yq.recovery.wnhfw.databinding.DialogScanningBinding;

/** The progress dialog a scan shows: a spinner, a title and a message; the back key cancels it. */
public class ScanningDialog extends Dialog {

    private final DialogScanningBinding binding;

    public ScanningDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogScanningBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    public void setTitle(CharSequence title) {
        binding.tvTitle.setText(title);
    }

    public void setMessage(CharSequence message) {
        binding.tvMessage.setText(message);
    }
}
