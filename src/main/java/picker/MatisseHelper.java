package picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhihu.matisse.MimeType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import engine.PickerImageEngine;
import filter.ImageSizeFilter;
import settings.AppSettings;
import storage.UriUtil;

/**
 * Builder over the platform's media picker (ACTION_PICK on the picture or video collection), in the
 * picker library's style: the chosen MIME types go to AppSettings; the options the platform picker
 * has no place for (count, filter, grid, engine, preview) are taken and left.
 */
public class MatisseHelper {

    private static Context context;
    private final Activity activity;

    private MatisseHelper(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public static MatisseHelper with(Activity activity) {
        return new MatisseHelper(activity);
    }

    public static MatisseHelper from(Activity activity) {
        return new MatisseHelper(activity);
    }

    public MatisseHelper select(Set<MimeType> types, boolean mediaTypeExclusive) {
        AppSettings.getInstance().mimeTypes = types;
        return this;
    }

    public MatisseHelper choose(Set<MimeType> types, boolean mediaTypeExclusive) {
        return select(types, mediaTypeExclusive);
    }

    public MatisseHelper singleType(boolean single) {
        return this;
    }

    public MatisseHelper showSingleMediaType(boolean single) {
        return this;
    }

    public MatisseHelper countable(boolean countable) {
        return this;
    }

    public MatisseHelper maxSelectable(int max) {
        return this;
    }

    public MatisseHelper filter(ImageSizeFilter filter) {
        return this;
    }

    public MatisseHelper gridSize(int size) {
        return this;
    }

    public MatisseHelper spanCount(int count) {
        return this;
    }

    public MatisseHelper scaleThumbnail(float scale) {
        return this;
    }

    public MatisseHelper imageEngine(PickerImageEngine engine) {
        return this;
    }

    public MatisseHelper onSelected(OnSelectedListener listener) {
        return this;
    }

    public MatisseHelper showPreview(boolean show) {
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, AppSettings.getInstance().onlyVideos()
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /** The path of the picked item, or null when the result has none. */
    public static List<String> obtainPaths(Intent data) {
        return data.getData() == null ? null : Collections.singletonList(UriUtil.getRealPath(context, data.getData()));
    }

    public interface OnSelectedListener {
        void onSelected(List<Uri> uriList, List<String> pathList);
    }
}
