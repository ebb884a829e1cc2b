/*
 * Gives the banner library an ImageLoader that loads any image source through Glide and stretches
 * it to fill the view.
 */
package com.yq.retrive.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class YoutuLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object s, ImageView imageView) {
        // FIT_XY ignores aspect ratio, so each image is scaled to the view's exact bounds.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context).load(s).into(imageView);
    }
}
