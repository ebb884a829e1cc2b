/*
 * Callbacks through which LoginPresenter reports whether the SMS code was sent and whether the
 * login succeeded.
 */
package loginmvp;

public interface LoginView {

    void onSendCodeResult(boolean result);

    void onLoginResult(boolean result, String msg);
}
