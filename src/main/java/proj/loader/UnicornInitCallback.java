package proj.loader;

import android.content.Context;

import com.qiyukf.unicorn.api.UnicornImageLoader;

/** The customer-service SDK's image loader slot of Unicorn.config. */
public class UnicornInitCallback implements UnicornImageLoader {

    public UnicornInitCallback(Context context) {
    }
}
