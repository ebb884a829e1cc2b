/*
 * Binds the home tab's eight recovery and clearing rows to VipActivity, passing two order types
 * per row. The row's own type goes under the first key and a plan type under the second.
 */
package wnhfw;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yq.recovery.wnhfw.databinding.FragmentWnhfwBinding;
import com.yq.retrive.ui.activity.vip.VipActivity;

/** The 主页 tab: recovery and clearing, each sold by the paywall (a single type and its all-in plan). */
public class WnhfwFragment extends Fragment {

    public FragmentWnhfwBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWnhfwBinding.inflate(inflater, container, false);
        // Recovery rows pair with 27 and clearing rows with 26. These are the types the tools tab
        // opens for its all-recover and all-clear rows.
        binding.tvPicRecover.setOnClickListener(v -> openVip(3, 27));
        binding.tvVideoRecover.setOnClickListener(v -> openVip(7, 27));
        binding.tvAudioRecover.setOnClickListener(v -> openVip(18, 27));
        binding.tvDocRecover.setOnClickListener(v -> openVip(14, 27));
        binding.tvPicClear.setOnClickListener(v -> openVip(10, 26));
        binding.tvVideoClear.setOnClickListener(v -> openVip(12, 26));
        binding.tvAudioClear.setOnClickListener(v -> openVip(13, 26));
        binding.tvDocClear.setOnClickListener(v -> openVip(11, 26));
        return binding.getRoot();
    }

    /**
     * Each type goes under its own extra key, unlike ToolsFragment, which puts the same type under
     * both.
     */
    private void openVip(int orderType1, int orderType2) {
        Intent intent = new Intent(getContext(), VipActivity.class);
        intent.putExtra(VipActivity.Companion.getOrderType1Key(), orderType1);
        intent.putExtra(VipActivity.Companion.getOrderType2Key(), orderType2);
        startActivity(intent);
    }
}
