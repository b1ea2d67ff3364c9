package start;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;
import support.App;

/**
 * The start command: starts the stand-in server, then launches MainActivity under Robolectric as the launcher would,
 * and prints what the screen shows: its title, its tabs and the texts of the visible feed.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void show() {
            MainActivity main = App.startMain().get();
            ViewPager pager = main.findViewById(R.id.container);
            SwipeRefreshLayout refresh = MainActivity.pagerAdapter.getItem(pager.getCurrentItem()).getView()
                    .findViewById(R.id.refresh_layout);
            App.settle();
            App.waitUntil(() -> !refresh.isRefreshing());
            System.out.println("title: " + main.getTitle());
            TabLayout tabs = main.findViewById(R.id.tabs);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++)
                names.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "");
            System.out.println("tabs:" + names);
            System.out.println("feed:");
            for (String text : App.texts(MainActivity.pagerAdapter.getItem(pager.getCurrentItem()).getView()))
                System.out.println("  " + text);
            if (main.findViewById(R.id.footer).isShown()) System.out.println("footer: " + App.texts(main.findViewById(R.id.footer)));
        }
    }
}
