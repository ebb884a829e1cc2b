/*
 * The settings presenter's view type, told whether a logout succeeded.
 */
package setting;

public interface LogoutView {

    void onLogoutSuccess(boolean success);
}
