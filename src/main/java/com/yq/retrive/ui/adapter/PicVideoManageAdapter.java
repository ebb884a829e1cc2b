/*
 * Displays media rows from a Cursor as fixed-height grid cells, each with a thumbnail and a check
 * mark, and tracks which positions are selected. The caller supplies the cursor through setCursor,
 * then changes the selection through toggleSelection, putSelection, removeSelection and
 * clearSelection in response to the Callback's click and long-click events. None of these methods
 * notify the RecyclerView, so the caller must request a rebind before check marks change. The
 * single cursor is shared by binding, getItem and selection, and each of them repositions it
 * before reading an Item.
 */
package com.yq.retrive.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yq.recovery.wnhfw.R;
import com.zhihu.matisse.internal.entity.Item;

import util.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import core.SafeClickListener;

/**
 * Grid adapter over a media cursor; selections are kept in a map, keyed by adapter position, each
 * holding the Item read at the moment of selection.
 */
public class PicVideoManageAdapter extends RecyclerView.Adapter<PicVideoManageAdapter.PicVideoHolder> {

    private Cursor cursor;
    private HashMap<Integer,Item> selection = new HashMap<>();
    private int type;
    /**
     * Held weakly so the adapter does not keep the Context alive; binding reads it back with get()
     * for sizing and for Glide.
     */
    private WeakReference<Context> weakReference;
    /**
     * Cell height in pixels; 0 means not yet computed, so the first bind fills it in and later
     * binds reuse it.
     */
    private int height;

    private Callback callback;

    public PicVideoManageAdapter(Context context) {
        this.weakReference = new WeakReference<>(context);
    }

    /**
     * A null or closed cursor counts as no data: getItemCount then reports 0 and getItem returns
     * null.
     */
    private boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    public void clearSelection(){
        selection.clear();
    }

    public HashMap<Integer, Item> getSelection() {
        return selection;
    }

    /**
     * Moves the shared cursor to position and builds a fresh Item from that row, so the cursor's
     * position changes as a side effect.
     */
    public Item getItem(int position){
        if (isDataValid(cursor)) {
            cursor.moveToPosition(position);
            return Item.valueOf(cursor);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (isDataValid(cursor)){
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(PicVideoHolder holder, int position) {
        if (height==0){
            // Computed only once, from the screen width. For example, on a 1080-pixel-wide screen
            // where dp2px gives 192 for 64 dp and 24 for 8 dp, the height is (1080 - 192) / 4 + 24
            // = 246.
            height = (DensityUtils.getScreenWidth(weakReference.get())-DensityUtils.dp2px(weakReference.get(),(8*4+16*2))) / 4 + DensityUtils.dp2px(weakReference.get(),8);
        }
        ((GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).height = height;

        cursor.moveToPosition(position);
        Item item = Item.valueOf(cursor);
        Glide.with(weakReference.get()).load(item.uri).into(holder.ivIcon);
        // The check mark follows the selection only by position, and it is refreshed only when
        // this cell is bound again.
        holder.ivCheck.setVisibility(selection.containsKey(position)?View.VISIBLE:View.GONE);
        // Both listeners read the position back from this tag, which is rewritten on every bind of
        // this view.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onDoClick(View v) {
                if (callback!=null){
                    callback.onItemClick((Integer) v.getTag());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback!=null){
                    callback.onItemLongClick((Integer) v.getTag());
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public PicVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picvideo_manage, parent, false);
        return new PicVideoHolder(itemView);
    }

    /**
     * Stores a snapshot Item read from the current cursor row; a position that is already selected
     * is overwritten with a new snapshot.
     */
    public void putSelection(int position){
        cursor.moveToPosition(position);
        Item item = Item.valueOf(cursor);
        selection.put(position,item);
    }

    public void removeSelection(int position){
        selection.remove(position);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Deselects a selected position; otherwise it selects the position with an Item read from the
     * cursor row, as putSelection does.
     */
    public void toggleSelection(int position){
        if (selection.containsKey(position)){
            selection.remove(position);
        }else {
            cursor.moveToPosition(position);
            Item item = Item.valueOf(cursor);
            selection.put(position,item);
        }
    }

    public static class PicVideoHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout itemView;
        private ImageView ivIcon;
        private ImageView ivCheck;

        public PicVideoHolder(View itemView) {
            super(itemView);
            this.itemView = (ConstraintLayout) itemView;
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }

    public interface Callback{
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
