/*
 * newInstance stores only the type. onCreateView builds a four-column grid, gives its adapter the
 * tap and long-press callbacks, and starts load. load queries the MediaStore on the background
 * executor, then swaps the new cursor in on the main thread and closes the old one. Edit state is
 * editMode plus the adapter's selection: setEditMode(false) clears the selection, and
 * deleteSelected removes each selected item's URI through the ContentResolver, leaves edit mode
 * and loads again.
 */
package picvideo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.yq.recovery.wnhfw.databinding.FragmentPicvideoBinding;
import com.yq.retrive.ui.adapter.PicVideoManageAdapter;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;

import core.BackgroundExecutor;

/**
 * The grid of an album's pictures (type 2) or videos (other types), newest first. A long press
 * enters edit mode and selects; in edit mode a tap selects or unselects and 删除 deletes the
 * selected items from the MediaStore. Back leaves edit mode first (handleBack).
 */
public class PicVideoFragment extends Fragment {

    private FragmentPicvideoBinding binding;
    private PicVideoManageAdapter adapter;
    /**
     * The cursor the adapter reads; each load replaces it and closes the previous one.
     */
    private Cursor cursor;
    /**
     * Taps change the selection only while this is true; a long press turns it on.
     */
    private boolean editMode;

    /** The album is the All one (the only one the screen shows): the grid holds every item of the type. */
    public static PicVideoFragment newInstance(Album album, int type) {
        PicVideoFragment fragment = new PicVideoFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPicvideoBinding.inflate(inflater, container, false);
        adapter = new PicVideoManageAdapter(requireContext());
        // Type 2 is pictures and any other value is videos, the same choice load makes for the
        // query.
        adapter.setType(getArguments().getInt("KEY_TYPE"));
        binding.rvPics.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        binding.rvPics.setAdapter(adapter);
        adapter.setCallback(new PicVideoManageAdapter.Callback() {
            @Override
            public void onItemClick(int position) {
                // Outside edit mode a plain tap does nothing.
                if (editMode) toggle(position);
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press always enters edit mode and then toggles, so a long press on an
                // item that is already selected unselects it.
                setEditMode(true);
                toggle(position);
            }
        });
        binding.tvDelete.setOnClickListener(v -> deleteSelected());
        load();
        return binding.getRoot();
    }

    /**
     * Returns true when leaving edit mode used up the back press, so the host should not close the
     * screen then.
     */
    public boolean handleBack() {
        if (!editMode) return false;
        setEditMode(false);
        return true;
    }

    private void load() {
        Uri uri = getArguments().getInt("KEY_TYPE") == 2
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = requireContext().getContentResolver();
        BackgroundExecutor.getInstance().execute(() -> {
            // A null projection returns every column, and sorting by DATE_MODIFIED descending puts
            // the newest first.
            Cursor loaded = resolver.query(uri, null, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            // Posting through the root view runs the swap on the main thread, and the old cursor
            // is closed in the same step that sets the new one.
            binding.getRoot().post(() -> {
                if (cursor != null) cursor.close();
                cursor = loaded;
                adapter.setCursor(loaded);
                adapter.notifyDataSetChanged();
            });
        });
    }

    private void toggle(int position) {
        adapter.toggleSelection(position);
        // Only the toggled cell is redrawn.
        adapter.notifyItemChanged(position);
    }

    private void setEditMode(boolean on) {
        editMode = on;
        // The delete bar shows only in edit mode.
        binding.layoutActions.setVisibility(on ? View.VISIBLE : View.GONE);
        if (!on) {
            adapter.clearSelection();
            // A full refresh clears the selection marks on every visible cell.
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteSelected() {
        ContentResolver resolver = requireContext().getContentResolver();
        // The selection is a map whose values are the selected Items; each one is deleted by its
        // own URI, one call per item on the main thread.
        for (Item item : adapter.getSelection().values()) resolver.delete(item.uri, null, null);
        // Leaving edit mode first clears the selection, so the reloaded positions all start
        // unselected.
        setEditMode(false);
        // The new query brings in the deletions; until it arrives the grid keeps showing the old
        // cursor.
        load();
    }
}
