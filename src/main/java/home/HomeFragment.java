/*
 * Runs the data manager tab: each of its nine entries opens its screen directly when the stored
 * login says the user is a member, and otherwise opens the membership screen first. The chosen
 * entry is kept in pending and runs when that screen returns RESULT_OK, so only a completed
 * purchase leads on to it.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.yq.recovery.wnhfw.databinding.FragmentHomeBinding;
import com.yq.retrive.entity.LoginEntity;
import com.yq.retrive.ui.activity.datamanager.appmanage.AppManagerActivity;
import com.yq.retrive.ui.activity.datamanager.backup.PicBackupActivity;
import com.yq.retrive.ui.activity.datamanager.garbage.GarbageActivity;
import com.yq.retrive.ui.activity.datamanager.otherfilemanage.FileAudioManagerActivity;
import com.yq.retrive.ui.activity.datamanager.picvideofilemanage.PicVideoManageActivity;
import com.yq.retrive.ui.activity.vip.VipDataManagerActivity;

import core.GsonUtil;
import prefs.PrefUtils;

/** The 数据管家 tab: the data manager's entries, open to a member; others buy the membership first. */
public class HomeFragment extends Fragment {

    public FragmentHomeBinding binding;
    private Runnable pending;
    /**
     * Registered while the fragment is constructed, since the Activity Result API requires
     * registration before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> membership = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Any other result, such as backing out of the membership screen, leaves the entry
                // unrun.
                if (result.getResultCode() == Activity.RESULT_OK && pending != null) pending.run();
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        // Every entry is wrapped in open, so the member check runs on each tap.
        binding.tvGarbage.setOnClickListener(v -> open(() -> startActivity(new Intent(getContext(), GarbageActivity.class))));
        binding.tvAppManage.setOnClickListener(v -> open(() -> startActivity(new Intent(getContext(), AppManagerActivity.class))));
        binding.tvDocManage.setOnClickListener(v -> open(() -> FileAudioManagerActivity.start(getContext(), "文档管理")));
        binding.tvAudioManage.setOnClickListener(v -> open(() -> FileAudioManagerActivity.start(getContext(), "音频管理")));
        // The picture and video entries pass the same numbers, 2 and 3, to both their manage and
        // backup screens.
        binding.tvPicManage.setOnClickListener(v -> open(() -> PicVideoManageActivity.start(getContext(), 2)));
        binding.tvVideoManage.setOnClickListener(v -> open(() -> PicVideoManageActivity.start(getContext(), 3)));
        binding.tvPicBackup.setOnClickListener(v -> open(() -> PicBackupActivity.launch(getContext(), 2)));
        binding.tvVideoBackup.setOnClickListener(v -> open(() -> PicBackupActivity.launch(getContext(), 3)));
        binding.tvDocBackup.setOnClickListener(v -> open(() -> PicBackupActivity.launch(getContext(), 1)));
        return binding.getRoot();
    }

    /** Opens the entry when the stored login is a member, else once the membership is paid. */
    private void open(Runnable entry) {
        // The login is read from preferences on each tap; a missing or unparseable entry gives
        // null and counts as not a member.
        LoginEntity login = GsonUtil.fromJson(PrefUtils.getString(requireContext(), "KEY_LOGIN_INFO"), LoginEntity.class);
        if (login != null && login.isVip()) {
            entry.run();
            return;
        }
        // A later tap replaces the kept entry, so only the last one chosen runs after payment.
        pending = entry;
        membership.launch(new Intent(getContext(), VipDataManagerActivity.class));
    }
}
