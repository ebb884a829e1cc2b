package dialog;

import android.content.Context;

/** Asks before a scan screen is left. */
public class ConfirmDialog3 extends ConfirmDialog {

    public ConfirmDialog3(Context context) {
        super(context);
        setTitle("提示");
        setMessage("退出后，下次需要重新扫描哦");
    }
}
