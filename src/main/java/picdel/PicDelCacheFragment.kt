/*
 * Shows a list of FileItems in a four-column grid built in code. setItems hands the list to the
 * adapter, and PicDelPhoFragment reuses this class unchanged for the other page.
 */
package picdel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yq.retrive.ui.adapter.PicThumbnailAdapter
import model.FileItem

/** A page of DelPicActivity: the pictures it is given, in a four-column grid. */
open class PicDelCacheFragment : Fragment() {

    /**
     * Created with the fragment rather than with its view, so setItems can run before onCreateView
     * and the data outlives a re-created view.
     */
    val adapter = PicThumbnailAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = RecyclerView(inflater.context)
        // Four columns of thumbnails; the grid is the whole page, with no layout file.
        grid.layoutManager = GridLayoutManager(inflater.context, 4)
        grid.adapter = adapter
        return grid
    }

    fun setItems(items: ArrayList<FileItem>) {
        // Replaces the whole list at once, not an append.
        adapter.setNewData(items)
    }
}
