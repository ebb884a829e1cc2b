package dialog;

import android.content.Context;

/** Asks before the settings screen checks for a new version. */
public class ConfirmDialog2 extends ConfirmDialog {

    public ConfirmDialog2(Context context) {
        super(context);
        setTitle("检查更新");
        setMessage("是否检查新版本？");
    }
}
