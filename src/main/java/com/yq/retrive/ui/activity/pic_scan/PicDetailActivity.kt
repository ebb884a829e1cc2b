/*
 * Shows a single image: the path from the "path" extra is printed and loaded with Glide into the
 * image view.
 */
package com.yq.retrive.ui.activity.pic_scan

import android.view.View
import com.bumptech.glide.Glide
import com.yq.recovery.wnhfw.R
import com.velvirex.common.base.BaseActivity
import com.yq.recovery.wnhfw.databinding.ActivityPicDetailBinding

class PicDetailActivity : BaseActivity() {
    lateinit var binding: ActivityPicDetailBinding
    lateinit var path: String
    override fun getLayoutId(): Int {
        return R.layout.activity_pic_detail
    }

    override fun initData() {

    }

    override fun initView(view: View) {
        binding = ActivityPicDetailBinding.bind(view)
        // The !! makes a missing "path" extra throw, so every caller has to supply it.
        path = intent.getStringExtra("path")!!
        binding.pathText.text = path
        Glide.with(this).load(path).into(binding.image)

    }
}
