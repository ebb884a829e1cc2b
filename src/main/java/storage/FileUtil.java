/*
 * Deletes files and copies files into the shared Pictures or Downloads folder. After each change
 * it asks MediaScannerConnection to scan the changed path so media listings catch up. Both save
 * methods go through saveTo, which keeps the source's file name.
 */
package storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Deletes files and copies downloads into the public folders, telling the media scanner. */
public class FileUtil {

    public static void deleteFile(Context context, String path) {
        new File(path).delete();
        // Scanning the deleted path lets the media store drop its entry; the scan is requested
        // whatever delete returned.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Copies the file into the public Pictures folder, where the album finds it. */
    public static void saveToAlbum(Context context, String path) {
        saveTo(context, path, Environment.DIRECTORY_PICTURES);
    }

    public static void saveToDownloads(Context context, String path) {
        saveTo(context, path, Environment.DIRECTORY_DOWNLOADS);
    }

    private static void saveTo(Context context, String path, String type) {
        File source = new File(path);
        File target = new File(Environment.getExternalStoragePublicDirectory(type), source.getName());
        try {
            // Creates the public folder if it is missing; REPLACE_EXISTING overwrites an earlier
            // copy with the same name.
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
            // When the copy fails, no scan is requested.
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
    }
}
