/*
 * Plays the video at the KEY_URL extra on surface binding.b with a MediaPlayer. The player is
 * prepared only once a surface exists: surfaceCreated attaches the display, starts asynchronous
 * preparation and shows the loading dialog. onPrepared then dismisses the dialog, starts playback
 * and makes taps on the surface toggle pause and play. surfaceDestroyed stops and releases the
 * player and clears the field, and the null check in surfaceCreated rebuilds it when the surface
 * returns.
 */
package com.yq.retrive.ui.activity.datamanager.backup;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.velvirex.common.base.BaseActivity;

import helper.LoadingHelper;
import com.yq.recovery.wnhfw.databinding.ActivityVideoCheckBinding;

public class VideoCheckActivity extends BaseActivity {

   public ActivityVideoCheckBinding binding;

   public MediaPlayer player;

   public static void launch(Context context, String url) {
      Intent intent = new Intent(context, VideoCheckActivity.class);
      intent.putExtra("KEY_URL", url);
      context.startActivity(intent);
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_video_check;
   }

   @Override
   public void initData() {
   }

   @Override
   public void initView(View view) {
      binding = ActivityVideoCheckBinding.bind(view);
      player = new MediaPlayer();
      try {
         // The data source is set here for the first surface. If this throws, the exception is
         // logged and the surface callback is never registered, so nothing plays.
         player.setDataSource(getIntent().getStringExtra("KEY_URL"));
         binding.b.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
         binding.b.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
               // The player is released with the surface, so a returning screen builds a new one.
               if (player == null) {
                  player = new MediaPlayer();
                  try {
                     player.setDataSource(getIntent().getStringExtra("KEY_URL"));
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
               player.setDisplay(holder);
               player.prepareAsync();
               LoadingHelper.getInstance().show(VideoCheckActivity.this);
               player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                  @Override
                  public void onCompletion(MediaPlayer mp) {
                  }
               });
               // Playback start and the tap toggle are wired only after preparation, so taps
               // before then have no handler.
               player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                  @Override
                  public void onPrepared(MediaPlayer mp) {
                     LoadingHelper.getInstance().dismiss();
                     player.start();
                     binding.b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           if (player.isPlaying()) {
                              player.pause();
                           } else {
                              player.start();
                           }
                        }
                     });
                  }
               });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
               Log.e("tag", "surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
               // Stop and release free the player, and clearing the field is what makes
               // surfaceCreated build a new one.
               player.stop();
               player.release();
               player = null;
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
