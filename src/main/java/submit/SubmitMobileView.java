/*
 * Receives the order/mobile reply's code and message from SubmitMobilePresenter.
 */
package submit;

public interface SubmitMobileView {

    void onSubmitResult(int code, String message);
}
