/*
 * Handles a category option tap in the filter popup: writes its label into the category header
 * before calling applyFilters, which reads that text, then closes the popup.
 */
package com.yq.retrive.ui.activity.pic_scan

import android.view.View
import android.widget.TextView

import com.yq.recovery.wnhfw.databinding.ActivityPicScannerBinding

class CategoryFilterListener(
    private val binding: ActivityPicScannerBinding,
    private val activity: PicScannerActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        binding.tvCategory.text = (v as TextView).text.toString()
        //过滤
        activity.applyFilters()
        binding.layoutFilterPopup.visibility = View.GONE
        binding.layoutFilterPopup.tag = -1
    }
}
