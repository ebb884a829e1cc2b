/*
 * Stand-in for the device's MediaStore provider (authority "media"), which the Robolectric host
 * has not: the picture and video collections (content://media/external/images|video/media[/id])
 * answered from the files on external storage, newest first, in the columns the projection names
 * (all five when it is none), and delete of a row's file. Selection and sort order are not read.
 * The host registers it (testutil.HostApplication).
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean video = uri.getPathSegments().contains("video");
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[]{"_id", "_data", "mime_type", "_size", "date_modified"});
        for (File file : media(uri)) {
            String name = file.getName();
            cursor.newRow().add("_id", idOf(file)).add("_data", file.getPath())
                    .add("mime_type", (video ? "video/" : "image/") + name.substring(name.lastIndexOf('.') + 1).toLowerCase())
                    .add("_size", file.length()).add("date_modified", file.lastModified() / 1000);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (File file : media(uri)) {
            if (file.delete()) deleted++;
        }
        return deleted;
    }

    /** The collection's files, or the one of the Uri's id. */
    private static List<File> media(Uri uri) {
        List<String> types = uri.getPathSegments().contains("video") ? VIDEOS : IMAGES;
        String last = uri.getLastPathSegment();
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), types, found);
        if (last != null && last.matches("\\d+")) found.removeIf(file -> idOf(file) != Long.parseLong(last));
        found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return found;
    }

    private static void collect(File dir, List<String> types, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) collect(child, types, found);
            else if (types.contains(name.substring(name.lastIndexOf('.') + 1))) found.add(child);
        }
    }

    private static long idOf(File file) {
        return file.getPath().hashCode() & 0x7fffffffL;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
