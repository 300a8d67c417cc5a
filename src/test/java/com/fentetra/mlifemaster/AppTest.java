/*
 * Base for the app's Robolectric tests. Before each test it starts a fresh server with default
 * ServerData on RewardServer.PORT and fixes the device's ANDROID_ID to UDID, so the app's login is
 * keyed by that id. Subclasses drive activities through the static helpers, which advance the
 * paused main looper by hand. They also pop started intents and read the latest dialog.
 */
package com.fentetra.mlifemaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import rewardserver.RewardServer;
import rewardserver.ServerData;

/** Runs the app under Robolectric against the reward server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A fixed device id. Tests use it as the key into server.accounts and inside expected signed
     * URLs.
     */
    static final String UDID = "a1b2c3d4e5f60718";

    RewardServer server;

    @Before
    public void startServer() throws Exception {
        server = new RewardServer(new ServerData(), RewardServer.PORT);
        server.start();
        // Runs before the test body, so every activity a test builds reads this id when it logs
        // in.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UDID);
    }

    @After
    public void stopServer() {
        // Stopping the server after each test frees the port for the next test's server.
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies come from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give roughly 10 s plus idle time before the final check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // A last check; if the condition is still false, the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void pass(long ms) {
        // Moves the looper's clock forward by ms and runs any delayed messages due in that span.
        // Unlike waitFor it never sleeps, so it cannot wait for work on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** RewardActivity as MainActivity starts it, once the login reply has filled the list. */
    static RewardActivity loggedIn() throws InterruptedException {
        RewardActivity activity = Robolectric.buildActivity(RewardActivity.class).setup().get();
        // The list gets its adapter once the login reply has been handled; a refused login leaves
        // it null (see HomeTest).
        waitFor(() -> ((ListView) activity.findViewById(R.id.list)).getAdapter() != null);
        return activity;
    }

    static Intent nextStarted(Activity activity) {
        // Removes and returns the next queued start intent, so each call consumes one; it returns
        // null when none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static AlertDialog latestDialog() {
        // The most recently shown dialog, which may already have been dismissed.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
