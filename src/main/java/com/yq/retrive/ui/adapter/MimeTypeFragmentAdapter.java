package com.yq.retrive.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import picdel.PicDelCacheFragment;
import picdel.PicDelPhoFragment;

/**
 * Provides two pager pages, a PicDelCacheFragment at position 0 and a PicDelPhoFragment at 1,
 * creating each once and keeping it so the getters return the instance the pager holds. A getter
 * returns null until the pager has asked for that position.
 */
public class MimeTypeFragmentAdapter extends FragmentStateAdapter {

    private PicDelCacheFragment fragmentPicDelCache;
    private PicDelPhoFragment fragmentPicDelPho;

    public MimeTypeFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            if (fragmentPicDelCache == null) {
                fragmentPicDelCache = new PicDelCacheFragment();
            }
            return fragmentPicDelCache;
        }
        if (position == 1) {
            if (fragmentPicDelPho == null) {
                fragmentPicDelPho = new PicDelPhoFragment();
            }
            return fragmentPicDelPho;
        }
         // Any other position gets null; getItemCount of 2 limits requests to 0 and 1.
         return null;
    }

    public PicDelCacheFragment getFragmentPicDelCache() {
        return fragmentPicDelCache;
    }

    public PicDelPhoFragment getFragmentPicDelPho() {
        return fragmentPicDelPho;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
