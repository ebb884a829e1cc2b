/*
 * Full-screen viewer that loads the image at the KEY_URL extra, set by launch, into binding.b with
 * Glide.
 */
package com.yq.retrive.ui.activity.datamanager.backup;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.yq.recovery.wnhfw.R;
import com.velvirex.common.base.BaseActivity;

import com.yq.recovery.wnhfw.databinding.ActivityPiccheckdetailBinding;

public class PicCheckDetailActivity extends BaseActivity {

   public ActivityPiccheckdetailBinding binding;

   public String imageUrl;

   public static void launch(Context context, String url) {
      Intent intent = new Intent(context, PicCheckDetailActivity.class);
      intent.putExtra("KEY_URL", url);
      context.startActivity(intent);
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_piccheckdetail;
   }

   @Override
   public void initData() {

   }

   @Override
   public void initView(View view) {
      // The URL must be read from the intent before Glide loads it; initData loads nothing
      // further.
      imageUrl = getIntent().getStringExtra("KEY_URL");
      binding = ActivityPiccheckdetailBinding.bind(view);
      Glide.with(this)
              .load(imageUrl)
              .into(binding.b);
   }

}
