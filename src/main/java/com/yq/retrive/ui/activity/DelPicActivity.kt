/*
 * Splits the shared scan results into thumbnail-cache entries and ordinary photos. It shows them
 * on two swipeable pages whose tabs follow the current page. initView builds the pager and its
 * adapter. initData sorts the items and, 2000 ms later, hands each list to one of the adapter's
 * two fragments.
 */
package com.yq.retrive.ui.activity

import android.os.Handler
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.yq.recovery.wnhfw.R
import com.yq.retrive.ui.activity.pic_scan.PicScannerActivity
import com.yq.retrive.ui.adapter.MimeTypeFragmentAdapter
import com.velvirex.common.base.BaseActivity
import model.FileItem
import com.yq.recovery.wnhfw.databinding.ActivityPicDelBinding

class DelPicActivity:BaseActivity() {
    lateinit var binding:ActivityPicDelBinding

    lateinit var adapter: MimeTypeFragmentAdapter
    val thumbItems= ArrayList<FileItem>()
    val photoItems= ArrayList<FileItem>()
    override fun getLayoutId(): Int {
        return R.layout.activity_pic_del;
    }

    override fun initData() {
        PicScannerActivity.allItems.forEach {
            // Any path containing ".thumb" anywhere, not only at the end, goes to the cache list.
            if (it.path.contains(".thumb")){
                thumbItems.add(it)
            }else{
                photoItems.add(it)
            }
        }
        // The delayed post reads adapter, which is a lateinit that initView assigns.
        Handler().postDelayed({
            adapter.fragmentPicDelCache.setItems(thumbItems)
            adapter.fragmentPicDelPho.setItems(photoItems)
        },2000)

    }

    override fun initView(view: View) {
        binding=ActivityPicDelBinding.bind(view)
        binding.viewPager.orientation= ViewPager2.ORIENTATION_HORIZONTAL
        binding.viewPager.offscreenPageLimit=2
        binding.viewPager.isUserInputEnabled=true
        adapter= MimeTypeFragmentAdapter(this)
        binding.viewPager.adapter=adapter
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                // Page 0 checks the first tab; every other position checks the second.
                binding.firstTab.isChecked=position==0
                binding.secondTab.isChecked=position!=0
            }
        })
        binding.firstTab.isChecked=true
    }
}
