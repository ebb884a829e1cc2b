package settings;

import com.zhihu.matisse.MimeType;

import java.util.Set;

/** The media picking settings of the app (as the picker library's selection spec): the MIME types asked for, capture. */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public boolean capture;
    public Set<MimeType> mimeTypes = MimeType.ofImage();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public boolean onlyVideos() {
        return MimeType.ofVideo().containsAll(mimeTypes);
    }
}
