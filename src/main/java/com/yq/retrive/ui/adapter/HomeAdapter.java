package com.yq.retrive.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import core.AppConfig;

import home.HomeFragment;

import mine.FingerManagerMineFragment;
import mine.MineFragment;
import mine.XiaoluMineFragment;
import order.OrderFragment;
import tools.ToolsFragment;
import wnhfw.FingerManagerWnhfwFragment;
import wnhfw.WnhfwFragment;
import wnhfw.XiaoluWnhfwFragment;

/**
 * Supplies the main ViewPager2 pages, choosing both the page count and the fragment list from
 * AppConfig.packageName. Each recognised package has four pages, or three when hideHomeWnhfw is
 * true, and createFragment asks getItemCount which list to use; in the three-page lists the
 * leading Wnhfw-type page is dropped and the rest shift one place left.
 */
public class HomeAdapter extends FragmentStateAdapter {
    
    @Override
    public int getItemCount() {
        if (AppConfig.packageName.equals("com.yq.recovery.xiaolu")) {
            // Every recognised package gives the same 3 or 4; hideHomeWnhfw is read on each call,
            // so the count follows its current value.
            return hideHomeWnhfw ? 3 : 4;
        }
        if (AppConfig.packageName.equals("com.yq.recovery.finger_manager")) {
            return hideHomeWnhfw ? 3 : 4;
        }
        if (AppConfig.packageName.equals("com.yq.recovery.finger_point")) {
            return hideHomeWnhfw ? 3 : 4;
        }
        if (AppConfig.packageName.equals("com.yq.recovery.finger_assist")) {
            return hideHomeWnhfw ? 3 : 4;
        }
        if (AppConfig.packageName.equals("com.yq.recovery.wnhfw")) {
            return hideHomeWnhfw ? 3 : 4;
        }
        // Any other package gets no pages at all.
        return 0;
    }

    /**
     * Public and false by default, so four pages are the starting layout.
     */
    public boolean hideHomeWnhfw = false;

    public HomeAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // For example with hideHomeWnhfw true, positions 0 to 2 give Home, Order and XiaoluMine;
        // with it false XiaoluWnhfw takes position 0 and those three move to 1 to 3.
        if (AppConfig.packageName.equals("com.yq.recovery.xiaolu")) {
            if (getItemCount() == 3) {
                if (position == 0) return new HomeFragment();
                if (position == 1) return new OrderFragment();
                if (position == 2) return new XiaoluMineFragment();
            } else {
                if (position == 0) return new XiaoluWnhfwFragment();
                if (position == 1) return new HomeFragment();
                if (position == 2) return new OrderFragment();
                if (position == 3) return new XiaoluMineFragment();
            }
        } else if (AppConfig.packageName.equals("com.yq.recovery.finger_manager")) {
            // This package does not consult the count: with hideHomeWnhfw true only positions 0 to
            // 2 are requested, giving FingerManagerWnhfw, Home and Order.
            if (position == 0) return new FingerManagerWnhfwFragment();
            if (position == 1) return new HomeFragment();
            if (position == 2) return new OrderFragment();
            if (position == 3) return new FingerManagerMineFragment();
        } else if (AppConfig.packageName.equals("com.yq.recovery.finger_point")) {
            if (getItemCount() == 3) {
                if (position == 0) return new HomeFragment();
                if (position == 1) return new ToolsFragment();
                if (position == 2) return new MineFragment();
            } else {
                if (position == 0) return new WnhfwFragment();
                if (position == 1) return new HomeFragment();
                if (position == 2) return new ToolsFragment();
                if (position == 3) return new MineFragment();
            }
        } else if (AppConfig.packageName.equals("com.yq.recovery.finger_assist")) {
            if (getItemCount() == 3) {
                if (position == 0) return new HomeFragment();
                if (position == 1) return new ToolsFragment();
                if (position == 2) return new MineFragment();
            } else {
                if (position == 0) return new WnhfwFragment();
                if (position == 1) return new HomeFragment();
                if (position == 2) return new ToolsFragment();
                if (position == 3) return new MineFragment();
            }
        } else {
            if (getItemCount() == 3) {
                if (position == 0) return new HomeFragment();
                if (position == 1) return new ToolsFragment();
                if (position == 2) return new MineFragment();
            } else {
                if (position == 0) return new WnhfwFragment();
                if (position == 1) return new HomeFragment();
                if (position == 2) return new ToolsFragment();
                if (position == 3) return new MineFragment();
            }
        }

        // Reached when the position lies outside the chosen list.
        return null;
    }
}
