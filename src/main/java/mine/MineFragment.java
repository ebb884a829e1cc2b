/*
 * Builds the account tab. onCreateView inflates the binding and wires each row to open its screen
 * through open. onResume reads the stored login again, so the state line and the login row are
 * current each time the tab returns from another screen. The login comes from PrefUtils and from
 * the user JSON kept under KEY_FAKELOGIN_INFO, the key that LoginPresenter writes after a
 * successful sms/login.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yq.recovery.wnhfw.databinding.FragmentMineBinding;
import com.yq.retrive.entity.LoginEntity;
import com.yq.retrive.ui.activity.aboutus.AboutUsActivity;
import com.yq.retrive.ui.activity.complain.RegulatoryComplaintsActivity;
import com.yq.retrive.ui.activity.login.LoginActivity;
import com.yq.retrive.ui.activity.order.OrderActivity;
import com.yq.retrive.ui.activity.setting.SettingActivity;
import com.yq.retrive.ui.feedback.FeedBackActivity;

import core.GsonUtil;
import prefs.PrefUtils;

/** The 我的 tab: the login state and the account and service screens. */
public class MineFragment extends Fragment {

    /**
     * Set in onCreateView and read in onResume, which the fragment lifecycle runs after the view
     * exists.
     */
    public FragmentMineBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMineBinding.inflate(inflater, container, false);
        binding.tvLogin.setOnClickListener(v -> open(LoginActivity.class));
        binding.tvOrders.setOnClickListener(v -> open(OrderActivity.class));
        binding.tvSetting.setOnClickListener(v -> open(SettingActivity.class));
        binding.tvAbout.setOnClickListener(v -> open(AboutUsActivity.class));
        binding.tvFeedback.setOnClickListener(v -> open(FeedBackActivity.class));
        binding.tvComplaint.setOnClickListener(v -> open(RegulatoryComplaintsActivity.class));
        return binding.getRoot();
    }

    /** Shows the login state again whenever the tab comes back (after login or logout). */
    @Override
    public void onResume() {
        super.onResume();
        // The stored JSON is parsed only when PrefUtils reports a login; otherwise user stays null
        // and the tab shows 未登录.
        LoginEntity user = PrefUtils.isLoggedIn(requireContext())
                ? GsonUtil.fromJson(PrefUtils.getString(requireContext(), "KEY_FAKELOGIN_INFO"), LoginEntity.class) : null;
        binding.tvLoginState.setText(user == null ? "未登录" : "已登录：" + user.getMobile());
        // The login row shows only when no user was read, for example after a logout.
        binding.tvLogin.setVisibility(user == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the given screen with a plain explicit intent that carries no extras.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(getContext(), screen));
    }
}
