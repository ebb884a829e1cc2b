package proj.loader;

import android.content.Context;

import com.qiyukf.unicorn.api.UnicornImageLoader;

/** The customer-service SDK's image loader slot of Unicorn.config. */
public class UnicornInitCallback implements UnicornImageLoader {

    public final Context context;

    public UnicornInitCallback(Context context) {
        this.context = context;
    }
}
