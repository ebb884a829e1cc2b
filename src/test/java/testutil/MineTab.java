/*
 * Builds HomeActivity with Robolectric and keeps its controller in the static home field, which
 * each open replaces. open waits for the pager's adapter and clicks the given radio button. It
 * then runs the looper until a fragment of the wanted type is resumed and returns the first
 * fragment of that type. click does this for the 我的 tab and returns the intent the entry's click
 * started, or null.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.yq.recovery.wnhfw.R;
import com.yq.recovery.wnhfw.databinding.FragmentMineBinding;
import com.yq.retrive.ui.activity.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Function;

import mine.MineFragment;

/** From the app's start (HomeActivity) to a home tab: the 我的 tab and its entries unless told. */
public final class MineTab {

    public static ActivityController<HomeActivity> home;

    private MineTab() {
    }

    public static MineFragment open() {
        return open(R.id.rb_me, MineFragment.class);
    }

    public static <F extends Fragment> F open(int radioId, Class<F> type) {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager2 pager = home.get().findViewById(R.id.view_pager);
        Host.waitUntil(() -> pager.getAdapter() != null);
        home.get().findViewById(radioId).performClick();
        Host.waitUntil(() -> home.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.isResumed()));
        // findFirst takes the first fragment of that type in the manager, which need not be the
        // resumed one when several exist.
        return type.cast(home.get().getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    /** Clicks the entry and gives the intent it started. */
    public static Intent click(Function<FragmentMineBinding, View> entry) {
        entry.apply(open().binding).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
