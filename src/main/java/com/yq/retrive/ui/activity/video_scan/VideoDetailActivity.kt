/*
 * Plays one video file whose path arrives in the "path" extra. initView reads the path and binds
 * the views, then initData calls loadVideo, which shows the loading dialog, registers the surface
 * callback and sets the touch toggle. A new MediaPlayer is made each time the surface is created
 * and is released when the surface is destroyed. The playback position is kept in the callback so
 * that play can resume there. Once the player is prepared, the surface height is scaled to the
 * screen width, play starts and the loading dialog closes.
 */
package com.yq.retrive.ui.activity.video_scan

import android.media.MediaPlayer
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import com.yq.recovery.wnhfw.R
import com.velvirex.common.base.BaseActivity
import util.DensityUtils
import helper.LoadingHelper
import com.yq.recovery.wnhfw.databinding.ActivityVideoDetailBinding
import java.io.IOException

class VideoDetailActivity : BaseActivity() {

    /**
     * Replaced by a new instance in each surfaceCreated and released in surfaceDestroyed, so it
     * always refers to the player of the current surface.
     */
    lateinit var mediaPlayer:MediaPlayer
    lateinit var path:String

    /**
     * Filled in by the prepared listener and used only to scale the surface height.
     */
    private var videoWidth:Int = 0
    private var videoHeight:Int = 0

    lateinit var binding: ActivityVideoDetailBinding

    // 视频加载方法
    private fun loadVideo(filePath: String) {
        try {
            // 显示加载动画
            LoadingHelper.getInstance().show(this)

            // The player is not made here; it is made only once the surface exists, in
            // surfaceCreated.
            initSurface()
            setupTouchListener()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    // 初始化 SurfaceView
    private fun initSurface() {
        binding.surfaceView.getHolder()
            .addCallback(object : SurfaceHolder.Callback {
                // Kept in the callback object, which stays registered, so a position saved when
                // the surface is destroyed is still there when it is created again.
                private var mLastPos = 0

                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                    Log.e("tag", "surfaceChanged")
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                    // 创建MediaPlayer对象
                    mediaPlayer = MediaPlayer()
                    mediaPlayer.setScreenOnWhilePlaying(true)
                    // A file that cannot be opened is not played, and the loading dialog is closed.
                    try {
                        mediaPlayer.setDataSource(path)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // The dialog shown in loadVideo is closed here because the prepared
                        // listener, which would close it, never runs.
                        LoadingHelper.getInstance().dismiss()
                        return
                    }
                    binding.surfaceView.getHolder().setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    mediaPlayer.setDisplay(holder)
                    // Preparation finishes later; play starts in the prepared listener set below,
                    // not here.
                    mediaPlayer.prepareAsync()


                    mediaPlayer.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                    })
                    mediaPlayer.setOnPreparedListener(MediaPlayer.OnPreparedListener { player ->
                        videoHeight = player.videoHeight
                        videoWidth = player.videoWidth

                        // 按比例调整高度
                        val scale: Float = DensityUtils.getScreenWidth(binding.surfaceView.context) * 1.0f / videoWidth
                        // Example: screen width 1080 and a 1920x1080 video give scale 0.5625, so
                        // height is (1080 * 0.5625).toInt() = 607.
                        val height =
                            (videoHeight * scale).toInt()
                        val mParams: ViewGroup.LayoutParams = binding.surfaceView.getLayoutParams()
                        mParams.height = height
                        binding.surfaceView.setLayoutParams(mParams)

                        // 开始播放视频
                        mediaPlayer.start()
                        // Seeks only when a position was saved. The value is then reset to 0, so a
                        // later fresh start begins at the start.
                        if (mLastPos != 0) {
                            mediaPlayer.seekTo(mLastPos)
                        }
                        mLastPos = 0

                        // 关闭加载动画
                        LoadingHelper.getInstance().dismiss()

                    })
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // The position must be read before releasePlayer, because a released player
                    // can no longer report it.
                    mLastPos = mediaPlayer.currentPosition
                    releasePlayer()
                }
            })
        binding.surfaceView.visibility = View.VISIBLE
    }

    // 释放MediaPlayer对象
    private fun releasePlayer() {
        if (mediaPlayer != null) {
            // stop only when playing; reset and release then free the player, which is not used
            // again until surfaceCreated assigns a new one.
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            mediaPlayer.reset()
            mediaPlayer.release()
        }
    }

    // 设置触摸事件监听器
    private fun setupTouchListener() {
        binding.surfaceView.setOnTouchListener(View.OnTouchListener { v, event -> // 切换播放/暂停
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            } else {
                mediaPlayer.start()
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            false
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_detail
    }

    override fun initData() {
        // Needs path, which initView sets from the intent.
        loadVideo(path)
    }

    override fun initView(rootView: View) {
        binding = ActivityVideoDetailBinding.bind(rootView)

        // The "path" extra is required; VideoExportedActivity supplies it when a grid item is
        // clicked.
        path = intent.getStringExtra("path")!!
        binding.tvPath.text = path  //  展示视频路径

    }
}
