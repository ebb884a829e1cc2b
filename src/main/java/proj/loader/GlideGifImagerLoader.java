package proj.loader;

import android.content.Context;

import com.qiyukf.unicorn.api.UnicornGifImageLoader;

/** The customer-service SDK's gif loader slot. */
public class GlideGifImagerLoader implements UnicornGifImageLoader {

    public GlideGifImagerLoader(Context context) {
    }
}
