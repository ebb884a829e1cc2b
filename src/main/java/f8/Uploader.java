package f8;

import android.content.Context;

import com.velvirex.common.http.ResponseData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Fetches a URL into dir/name (a download, despite the name). sync: the transfer runs on the
 * calling thread, as every caller asks; the callback gets the saved file's path.
 */
public class Uploader {

    public static void upload(Context context, boolean sync, String url, String dir, String name, UploadListener.Callback callback) {
        File target = new File(dir, name);
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            callback.onError(-1, e.getMessage());
            return;
        }
        callback.onSuccess(new ResponseData(target.getPath()));
    }
}
