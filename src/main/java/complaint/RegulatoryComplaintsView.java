/*
 * Callbacks for the complaint screen's submit and picture results.
 */
package complaint;

public interface RegulatoryComplaintsView {

    void onSubmitResult(int code);

    void onUploadResult(int slot, int code, String url);
}
