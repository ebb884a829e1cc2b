/*
 * Walks the launch flow in one test: it takes the launcher activity from the package manager and
 * runs posted delays by advancing the main looper's clock. It then agrees in the privacy dialog,
 * builds the activity the splash started next, and clicks each bottom tab, printing the tab bar
 * and the page shown. print and collect walk a view tree depth first, gather each shown non-empty
 * text in order, and star the checked ones. Nothing is asserted, so the run fails only when an
 * error is thrown, such as a null view or a wait that runs out.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.yq.recovery.wnhfw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import testutil.Host;

/**
 * Starts the app under Robolectric, its host here (README: `mvn -q test -Dtest=AppStart`): the
 * backend stand-in, then the manifest's launcher activity, printing what each screen shows as a
 * new user goes through the start to the home tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = Host.startBackend();
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.yq.recovery.wnhfw");
        // The class comes from the launch intent's component, so the test follows whatever the
        // manifest names as launcher; setup() takes it through create, start and resume.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print("Splash", splash.getWindow().getDecorView());
        Host.advance(500);
        RecyclerView guide = splash.findViewById(R.id.guide_list);
        System.out.println("[Splash] guide pages shown: " + guide.getAdapter().getItemCount());
        Host.advance(1000);
        // This is null when no dialog has been shown after the 1.5 s of posted delays, and the
        // next line then throws.
        Dialog privacy = ShadowDialog.getLatestDialog();
        print("Privacy dialog", privacy.getWindow().getDecorView());
        System.out.println("> tap 同意");
        privacy.findViewById(R.id.btn_agree).performClick();
        Host.advance(1000);
        // Robolectric only records the start and does not run the activity, so the test builds it
        // from this intent; a null here means the agree click started nothing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ViewPager2 pager = home.findViewById(R.id.view_pager);
        Host.waitUntil(() -> pager.getAdapter() != null);
        Host.advance(1000);
        for (int tab : new int[]{R.id.rb_home, R.id.rb_datamanager, R.id.rb_secret_note, R.id.rb_me}) {
            TextView button = home.findViewById(tab);
            System.out.println("> tap tab " + button.getText());
            button.performClick();
            Host.advance(100);
            print("Home tabs", home.findViewById(R.id.rg_tabs));
            // ViewPager2 keeps its pages in an inner RecyclerView, its first child; the holder is
            // null until that page is laid out.
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            print("Home page " + pager.getCurrentItem(), pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView);
        }
        server.stop();
    }

    private static void print(String screen, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[" + screen + "] " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            boolean checked = view instanceof Checkable && ((Checkable) view).isChecked();
            texts.add((checked ? "*" : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
