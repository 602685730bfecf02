package com.pelvavio.musicplayer.host;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.pelvavio.musicplayer.MainActivity;
import com.pelvavio.musicplayer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches SplashActivity under Robolectric as a phone's launcher would, follows
 * it into MainActivity and prints what the main screen shows. Run by the README's start command;
 * with the sites' stand-in running, -Dstub.port points the app's HTTP at it through the JVM proxy.
 */
public class StartApp {

    public static void main(String[] args) {
        String port = System.getProperty("stub.port");
        if (port != null && !port.isEmpty()) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
        }
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone the app runs on; JUnit only drives Robolectric's sandbox for it. */
    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        public void start() {
            MainActivity main = Host.openMainScreen();
            TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
            ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
            System.out.println("Toolbar title: " + main.getSupportActionBar().getTitle());
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
            }
            System.out.println("Page shown: " + tabs.getTabAt(pager.getCurrentItem()).getText());
        }
    }
}
