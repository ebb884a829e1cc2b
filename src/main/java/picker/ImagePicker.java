/*
 * from creates a builder bound to one activity. The option methods return the builder unchanged,
 * so chains written for the picker library still compile, and forResult opens the system content
 * picker for images under the given request code. The static obtainPathResult turns the returned
 * URI into a file path through UriUtil, using the application context stored by the latest from
 * call.
 */
package picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.MimeType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import engine.PickerImageEngine;
import filter.ImageSizeFilter;
import storage.UriUtil;

/**
 * Builder over the platform's picture picker (ACTION_GET_CONTENT for image/*), in the picker
 * library's style; the options the platform picker has no place for are taken and left.
 */
public class ImagePicker {

    /**
     * Static so that obtainPathResult can resolve paths without an instance; it holds the
     * application context, not the activity, and each new builder replaces it.
     */
    private static Context context;
    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public static ImagePicker from(Activity activity) {
        return new ImagePicker(activity);
    }

    /**
     * Like every option method up to autoHideToolbarOnSingleTap, it keeps nothing and returns
     * this, so the order of the calls does not matter.
     */
    public ImagePicker choose(Set<MimeType> types, boolean mediaTypeExclusive) {
        return this;
    }

    public ImagePicker countable(boolean countable) {
        return this;
    }

    public ImagePicker maxSelectable(int max) {
        return this;
    }

    public ImagePicker addFilter(ImageSizeFilter filter) {
        return this;
    }

    public ImagePicker gridExpectedSize(int size) {
        return this;
    }

    public ImagePicker restrictOrientation(int orientation) {
        return this;
    }

    public ImagePicker thumbnailScale(float scale) {
        return this;
    }

    public ImagePicker imageEngine(PickerImageEngine engine) {
        return this;
    }

    /**
     * The listener is not stored; the result arrives only through the activity's onActivityResult.
     */
    public ImagePicker setOnSelectedListener(OnSelectedListener listener) {
        return this;
    }

    public ImagePicker originalEnable(boolean enable) {
        return this;
    }

    public ImagePicker autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public void forResult(int requestCode) {
        // The answer reaches the activity's onActivityResult under requestCode; no
        // multiple-selection extra is set, so at most one picture comes back.
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
    }

    /** The path of the picked picture, or null when the result has none (a cancelled pick). */
    public static List<String> obtainPathResult(Intent data) {
        // A null intent or a result without a URI gives null; otherwise UriUtil resolves the path,
        // and a null path from it also ends in null.
        String path = data == null || data.getData() == null ? null : UriUtil.getRealPath(context, data.getData());
        // When not null, the list holds exactly one path.
        return path == null ? null : Collections.singletonList(path);
    }

    public interface OnSelectedListener {
        void onSelected(List<Uri> uriList, List<String> pathList);
    }
}
