/*
 * Checks the watch-and-claim flow. Tapping a row's button disables it, the server logs the ad's
 * loading, the claim screen opens, and pressing OK credits coupons exactly once. The tests also
 * cover rows taken from a newer login and an ad the server has stopped offering, where nothing is
 * credited. All reads of server state are synchronized on the server object.
 */
package com.fentetra.mlifemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClaimTest extends AppTest {

    /** Taps the row's button and returns the claim screen that the watched ad leads to. */
    private ClaimActivity watch(RewardActivity activity, int row) throws Exception {
        ListView list = activity.findViewById(R.id.list);
        Button button = list.getAdapter().getView(row, null, list).findViewById(R.id.reward_btn);
        button.performClick();
        // The button is disabled as soon as it is tapped, before any ad reply arrives.
        assertFalse(button.isEnabled());
        // The static list holds the rows of the most recent login, so the id matches what that
        // login offered.
        String adsId = RewardActivity.rewardModelList.get(row).ads_id;
        // Waits for the server to log the ad's loading, unless it no longer offers that ad.
        waitFor(() -> {
            // Locks the server object, the same lock the tests take for every read or write of
            // server state.
            synchronized (server) {
                return server.accounts.get(UDID).adLoadedAt.containsKey(adsId)
                        || server.data.ads.stream().noneMatch(ad -> ad.adsId.equals(adsId));
            }
        });
        // The claim screen must already be queued here; otherwise nextStarted returns null and the
        // next line throws.
        Intent claim = nextStarted(activity);
        assertEquals(ClaimActivity.class.getName(), claim.getComponent().getClassName());
        assertTrue(RewardActivity.rewardModelList.get(row).isWatched());
        // Builds the claim screen from the exact intent the app queued, so its extras reach
        // ClaimActivity.
        return Robolectric.buildActivity(ClaimActivity.class, claim).setup().get();
    }

    private static String coupons(RewardActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_coupon)).getText().toString();
    }

    @Test
    public void watchedAdIsClaimedOnce() throws Exception {
        RewardActivity activity = loggedIn();
        ClaimActivity claim = watch(activity, 0);
        assertEquals("Watch a video to get 5 coupons", ((TextView) claim.findViewById(R.id.title_claim)).getText().toString());
        waitFor(() -> ClaimActivity.userReceivedReward == 0);
        // OK finishes the claim screen and restarts RewardActivity, whose toolbar then shows 5
        // coupons.
        claim.findViewById(R.id.ok_success).performClick();
        assertTrue(claim.isFinishing());
        assertEquals(RewardActivity.class.getName(), nextStarted(claim).getComponent().getClassName());
        waitFor(() -> coupons(activity).equals("5 Coupon"));

        // USERTOKEN changes with each reply, so a new value shows that the second claim request
        // has come back.
        String nonce = RewardActivity.USERTOKEN;
        claim.getReward();
        waitFor(() -> !RewardActivity.USERTOKEN.equals(nonce));
        // Claiming the same ad a second time leaves the count at 5, both on screen and on the
        // server.
        assertEquals("5 Coupon", coupons(activity));
        synchronized (server) {
            assertEquals(5, server.accounts.get(UDID).coupons);
        }
    }

    @Test
    public void rowsWatchTheAdsOfTheLatestLogin() throws Exception {
        loggedIn();
        // The first ad is removed before the second login, so row 0 of the new list is an ad the
        // server still offers and its loading gets logged.
        server.data.ads.remove(0);
        watch(loggedIn(), 0);
    }

    @Test
    public void refusedCheckClaimsNothing() throws Exception {
        RewardActivity activity = loggedIn();
        // The server no longer offers the ad, so it neither logs its loading nor clears its claim.
        server.data.ads.remove(0);
        ClaimActivity claim = watch(activity, 0);
        // Lets delayed steps run; waitFor(() -> true) then idles the looper once more for any
        // replies already posted.
        pass(500);
        waitFor(() -> true);
        claim.findViewById(R.id.ok_success).performClick();
        assertTrue(claim.isFinishing());
        pass(500);
        // The refused claim added nothing, either in the toolbar or on the server.
        assertEquals("0 Coupon", coupons(activity));
        synchronized (server) {
            assertEquals(0, server.accounts.get(UDID).coupons);
        }
    }
}
