/*
 * Shows one media album, images or videos, in a PicVideoFragment and lets that fragment intercept
 * back navigation. initView reads the media type from the launch intent and sets the title.
 * initData loads albums for the type held in mediaType, and the loader's callback turns the first
 * cursor row into an Album that either hides the container or is handed to a new fragment.
 */
package com.yq.retrive.ui.activity.datamanager.picvideofilemanage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;

import com.yq.recovery.wnhfw.R;
import com.velvirex.common.base.BaseActivity;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Album;

import java.util.Set;

import picvideo.PicVideoFragment;

import picker.MatisseHelper;

import settings.AppSettings;

import loader.AlbumLoader;

import core.SafeClickListener;

import com.yq.recovery.wnhfw.databinding.ActivityPicvideoManageBinding;

public class PicVideoManageActivity extends BaseActivity {


    private ActivityPicvideoManageBinding binding;


    @Override
    public int getLayoutId() {
        return R.layout.activity_picvideo_manage;
    }

    @Override
    public void initData() {
        loadAlbums();
    }

    /**
     * Pass 2 for images or 3 for videos, the only two values initView gives a title.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PicVideoManageActivity.class);
        intent.putExtra("KEY_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    public void initView(View view) {
        binding = ActivityPicvideoManageBinding.bind(view);
        // A missing extra falls back to 2, so images are shown; any value other than 2 or 3 keeps
        // the layout's own title text.
        mediaType = getIntent().getIntExtra("KEY_TYPE", 2);
        if (mediaType == 2) {
            binding.tvTitle.setText("图片管理");
        }
        if (mediaType == 3) {
            binding.tvTitle.setText("视频管理");
        }

        binding.ivBack.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View view) {
                //处于编辑状态时由片段处理返回，不关闭页面
                if (fragment != null && fragment.handleBack()) return;
                finish();
            }
        });
    }

    // 2：图片，3：视频
    private int mediaType = 2;
    private final AlbumLoader albumLoader = new AlbumLoader();

    private void loadAlbums() {
        // Only 2 selects image MIME types; every other value, including 3, queries videos.
        Set<MimeType> types = mediaType == 2 ? MimeType.ofImage() : MimeType.ofVideo();
        MatisseHelper.with(this).select(types, false).singleType(true);

        albumLoader.init(this, new AlbumLoader.AlbumCallback() {

            @Override
            public void onAlbumLoad(Cursor cursor) {
                bindAlbumCursor(cursor);
            }

            @Override
            public void onAlbumReset() {
            }
        });

        albumLoader.restore(null);
        albumLoader.load();
    }

    private void bindAlbumCursor(Cursor cursor) {
        cursor.moveToFirst();
        Album album = Album.valueOf(cursor);
        // The capture count is added only to the combined all-media album, and only when the
        // capture setting is on.
        if (album.isAll() && AppSettings.getInstance().capture) {
            album.addCaptureCount();
        }
        showAlbumFragment(album);
    }

    private PicVideoFragment fragment;

    private void showAlbumFragment(Album album) {
        // An empty combined album means no media of this type, so no fragment is created; fragment
        // stays null and back presses close the screen directly.
        if (album.isAll() && album.isEmpty()) {
            binding.container.setVisibility(View.GONE);
        } else {
            binding.container.setVisibility(View.VISIBLE);
            fragment = PicVideoFragment.newInstance(album, mediaType);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment,
                            PicVideoFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key while the fragment handles it; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment != null && fragment.handleBack()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
