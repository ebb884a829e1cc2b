package ad;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one audio file at a time with the platform MediaPlayer, for a list's play control. */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();
    private MediaPlayer player;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Stops what plays now and plays the file at path once it is prepared. */
    public void preview(Activity activity, String path, MediaPlayer.OnPreparedListener onPrepared,
                        MediaPlayer.OnCompletionListener onCompletion, MediaPlayer.OnErrorListener onError) {
        destroy();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (onPrepared != null) onPrepared.onPrepared(mp);
        });
        player.setOnCompletionListener(onCompletion);
        player.setOnErrorListener(onError);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            destroy();
        }
    }

    /** Stops and releases the player, if any. */
    public void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
