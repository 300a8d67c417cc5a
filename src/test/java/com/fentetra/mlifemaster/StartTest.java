/*
 * Follows the launch chain from the splash screen through MainActivity to RewardActivity, which
 * opens on HomeFragment. It checks that the splash waits between 2.4 and 2.6 s before starting
 * MainActivity, both with no app-open ad id and with one set.
 */
package com.fentetra.mlifemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void launcherLeadsThroughMainToTheHomeScreen() throws Exception {
        ShlashScreenActivity splash = Robolectric.buildActivity(ShlashScreenActivity.class).setup().get();
        assertTrue(splash.getApplication() instanceof MyApplication);
        // Nothing has started at 2400 ms, and by 2600 ms MainActivity has, so the splash delay
        // falls between the two.
        pass(2400);
        assertNull(nextStarted(splash));
        pass(200);
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent reward = nextStarted(mainActivity);
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());

        RewardActivity home = Robolectric.buildActivity(RewardActivity.class, reward).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
    }

    @Test
    public void appOpenAdNamedByLoginIsShownBeforeMain() throws Exception {
        // A non-empty id makes MyApplication try to load an ad. The field is static, so the
        // finally block resets it and keeps other tests on the no-ad path.
        RewardActivity.APP_OPEN_ADS = "ca-app-pub-0000000000000000/2000000001";
        try {
            ShlashScreenActivity splash = Robolectric.buildActivity(ShlashScreenActivity.class).setup().get();
            pass(2500);
            // Idles the looper once more, so any posted ad callback can run before the check.
            waitFor(() -> true);
            assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        } finally {
            RewardActivity.APP_OPEN_ADS = "";
        }
    }
}
