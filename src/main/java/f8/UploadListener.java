/*
 * Declares the callback a transfer calls with its result or an error type and text.
 */
package f8;

import com.velvirex.common.http.ResponseData;

/** What a transfer reports. */
public interface UploadListener {

    interface Callback {
        void onSuccess(ResponseData responseData);

        void onError(int errorType, String data);
    }
}
