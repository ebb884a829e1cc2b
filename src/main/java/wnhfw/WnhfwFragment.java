package wnhfw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yq.recovery.wnhfw.databinding.FragmentWnhfwBinding;

public class WnhfwFragment extends Fragment {

    public FragmentWnhfwBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWnhfwBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
