/*
 * Preset confirm dialog for logging out; the caller supplies the action through setOnConfirm.
 */
package dialog;

import android.content.Context;

/** Asks before logging out. */
public class LogoutDialog extends ConfirmDialog {

    public LogoutDialog(Context context) {
        super(context);
        setTitle("退出登录");
        setMessage("确定要退出登录吗？");
    }
}
