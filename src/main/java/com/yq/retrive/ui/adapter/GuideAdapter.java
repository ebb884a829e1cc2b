/*
 * Feeds a RecyclerView-backed pager a fixed set of guide pages, binding the picture for each
 * position from a table.
 */
package com.yq.retrive.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yq.recovery.wnhfw.R;
import com.yq.recovery.wnhfw.databinding.ItemGuideBinding;

/** The splash screen's three guide pages, one picture each. */
public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.Holder> {

    /**
     * Positions 0 to 2 index this table, and its length is the item count.
     */
    private static final int[] PAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    static class Holder extends RecyclerView.ViewHolder {
        final ItemGuideBinding binding;

        Holder(ItemGuideBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        return new Holder(ItemGuideBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.binding.ivGuide.setImageResource(PAGES[position]);
    }

    @Override
    public int getItemCount() {
        return PAGES.length;
    }
}
