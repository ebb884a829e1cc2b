/*
 * Callbacks through which HomePresenter hands the login and global configuration results to the
 * home screen.
 */
package homemvp;

public interface HomeView {

    void onGlobalConfigResult(boolean success, String message);

    void onLoginResult(int code, String data);
}
