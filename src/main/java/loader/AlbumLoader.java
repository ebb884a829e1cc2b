package loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.zhihu.matisse.internal.entity.Album;

import core.BackgroundExecutor;
import settings.AppSettings;

/**
 * Loads the MediaStore albums of the MIME types in AppSettings (pictures, or videos only) off the
 * main thread. The cursor (columns bucket_id, count) holds the All album: every item of the type.
 * The callback's reset comes when the activity is destroyed.
 */
public class AlbumLoader {

    private FragmentActivity activity;
    private AlbumCallback callback;

    public interface AlbumCallback {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    public void init(FragmentActivity activity, AlbumCallback callback) {
        this.activity = activity;
        this.callback = callback;
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) callback.onAlbumReset();
        });
    }

    /** Nothing is kept across a restart: the albums load again. */
    public void restore(Bundle savedInstanceState) {
    }

    public void load() {
        Uri uri = AppSettings.getInstance().onlyVideos()
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = activity.getContentResolver();
        BackgroundExecutor.getInstance().execute(() -> {
            MatrixCursor albums = new MatrixCursor(new String[]{"bucket_id", "count"});
            try (Cursor media = resolver.query(uri, new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
                albums.addRow(new Object[]{Album.ALBUM_ID_ALL, media == null ? 0 : media.getCount()});
            }
            activity.runOnUiThread(() -> {
                if (!activity.isDestroyed()) callback.onAlbumLoad(albums);
            });
        });
    }
}
