/*
 * Binds FileItems to document rows, showing the file name, the modified time and size, an icon
 * picked by extension, and a selection checkbox. On the first bind it creates the date format, a
 * shared checkbox listener and four bounded drawables from mContext, then reuses them for every
 * later row. Checkbox toggles and long presses go to FileCallback as the row's layout position.
 * Because callback is lateinit, it must be assigned before rows bind.
 */
package com.yq.retrive.ui.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yq.recovery.wnhfw.R

import java.text.SimpleDateFormat
import java.util.Date

import model.FileItem

class FileThumbnailAdapter(layoutResId: Int = R.layout.item_file_thumbnail) : BaseQuickAdapter<FileItem, BaseViewHolder>(layoutResId) {

    lateinit var callback: FileCallback
    lateinit var checkedChangeListener: CompoundButton.OnCheckedChangeListener
    var seletable = true
    lateinit var sdf:SimpleDateFormat
    lateinit var word:Drawable
    lateinit var pdf:Drawable
    lateinit var excel:Drawable
    lateinit var ppt:Drawable


    /**
     * Formats the size with the input read as a KB count: 500 gives "500KB", 2048 gives 2048/1024
     * = "2.00MB", and 3145728 gives 3145728/1048576 = "3.00GB". String.format uses the default
     * locale, so the decimal mark can vary.
     */
    private fun getFormatSize(size:Long):String {
        var fsizeString = ""
        if (size < 1024L) {
            fsizeString = "" + size + "KB"
        } else if (size < 1024*1024) {
            fsizeString = String.format("%.2f", size / 1024f) + "MB"
        } else {
            fsizeString = String.format("%.2f", size / (1024*1024f)) + "GB"
        }
        return fsizeString
    }

    public override fun convert(holder: BaseViewHolder?, item: FileItem) {
        if (!::sdf.isInitialized) {
            sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        }
        if (!::checkedChangeListener.isInitialized) {
            checkedChangeListener = object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (callback != null) {
                        callback?.onChceked(buttonView.tag as Int, isChecked)
                    }
                }
            }
        }

        // All four icons are loaded together, so checking only word is enough; the !! throws if a
        // drawable cannot be loaded.
        if (!::word.isInitialized) {
            word = mContext.getDrawable(R.drawable.icon_word)!!
            // Bounds are set to the intrinsic size so each drawable has a size before it is drawn.
            word.setBounds(0, 0, word.intrinsicWidth, word.intrinsicHeight)
            excel = mContext.getDrawable(R.drawable.icon_excel)!!
            excel.setBounds(0, 0, excel.intrinsicWidth, excel.intrinsicHeight)
            ppt = mContext.getDrawable(R.drawable.icon_ppt)!!
            ppt.setBounds(0, 0, ppt.intrinsicWidth, ppt.intrinsicHeight)
            pdf = mContext.getDrawable(R.drawable.icon_pdf)!!
            pdf.setBounds(0, 0, pdf.intrinsicWidth, pdf.intrinsicHeight)

        }
        if (holder != null) {
            // With no slash lastIndexOf gives -1, so begin is 0 and the whole path is shown;
            // "a/b.pdf" gives begin 2 and "b.pdf".
            var begin = item.path.lastIndexOf("/")+1
            var filename = item.path.substring(begin)
            holder.setText(R.id.tv_title, filename)
        }
        if (holder != null) {
           // The time and the formatted size share one view, separated by two spaces.
           holder.setText(R.id.tv_datetime_size, sdf.format(Date(item.lastModified))+"  "+getFormatSize(item.size))
        }
        // The scan lists these types in any case, so every row gets its type's icon.
        if (item.path.endsWith("doc", true)||item.path.endsWith("docx", true)) {
            holder?.getView<ImageView>(R.id.iv_pic)?.setImageDrawable(word)
        }
        // The extensions are matched as plain suffixes without the dot, and the checks do not
        // overlap: a path ending in "docx" does not end in "doc".
        if (item.path.endsWith("xlsx", true)||item.path.endsWith("xls", true)) {
            holder?.getView<ImageView>(R.id.iv_pic)?.setImageDrawable(excel)
        }
        if (item.path.endsWith("ppt", true)) {
            holder?.getView<ImageView>(R.id.iv_pic)?.setImageDrawable(ppt)
        }
        if (item.path.endsWith("pdf", true)) {
            holder?.getView<ImageView> (R.id.iv_pic)?.setImageDrawable(pdf)
        }
        // The listener is cleared first so that setting the checked state does not report a toggle
        // for a recycled row.
        holder?.setOnCheckedChangeListener(R.id.cb_select, null)
        if (item.selected) {
            holder?.setChecked(R.id.cb_select, true)
        } else {
            holder?.setChecked(R.id.cb_select, false)
        }
        holder?.setTag(R.id.cb_select, holder.layoutPosition)
        holder?.setOnCheckedChangeListener(R.id.cb_select, checkedChangeListener)
        // The callback's return value decides whether the long press is consumed; the default
        // false lets it pass on.
        holder?.itemView?.setOnLongClickListener { callback.onLongClick(holder.layoutPosition) }

        if (!seletable) { //不可选
            holder?.getView<View>(R.id.cb_select)?.visibility = View.GONE
        }
    }

    interface FileCallback {
        fun onChceked(pos: Int, isChecked: Boolean)
        /**
         * The default lets implementers override only onChceked.
         */
        fun onLongClick(pos: Int): Boolean = false
    }
}
