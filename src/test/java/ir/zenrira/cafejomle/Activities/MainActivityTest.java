package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void guestSeesThreeTabsAndTheLoginFooter() {
        MainActivity main = App.startMain().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void loggedInUserSeesFourTabsWithMyCafeFirst() throws Exception {
        App.logIn("Sara");
        MainActivity main = App.startMain().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("کافه من", tabs.getTabAt(0).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.footer).getVisibility());
    }
}
