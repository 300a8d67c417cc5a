/*
 * Logs in against the local server and checks what RewardActivity builds from the login reply.
 * This covers the toolbar balance, the reward list with its ad row, the platform list, the update,
 * maintenance and ban dialogs, the banner slider, the bottom tabs, the exit confirmation and the
 * analytics button. Each test changes server.data or server.accounts before building the activity,
 * and the screen's expected state follows from those changes.
 */
package com.fentetra.mlifemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.denzcoskun.imageslider.ImageSlider;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import rewardserver.RewardServer;

public class HomeTest extends AppTest {

    @Test
    public void loginFillsToolbarListAndPlatforms() throws Exception {
        // Puts a ready account under UDID, so login finds 1200 coupons and the second ad already
        // claimed.
        server.data.newUserCoupons = 1200;
        RewardServer.Account account = new RewardServer.Account();
        account.coupons = 1200;
        account.claimed.add(server.data.ads.get(1).adsId);
        server.accounts.put(UDID, account);

        RewardActivity activity = loggedIn();
        // The balance is shown with a thousands separator: 1200 becomes "1,200 Coupon".
        assertEquals("1,200 Coupon", ((TextView) activity.findViewById(R.id.toolbar_coupon)).getText().toString());
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Four ads with an ad row after every third.
        assertEquals(5, adapter.getCount());
        // Rows 0 to 2 are the first three ads, row 3 is the ad row and row 4 is the fourth ad,
        // which gives 4 + 1 = 5 rows.
        assertTrue(adapter.getView(3, null, list) instanceof AdView);
        View first = adapter.getView(0, null, list);
        assertEquals("Get 5 Coupons", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Watch", ((Button) first.findViewById(R.id.reward_btn)).getText().toString());
        assertTrue(first.findViewById(R.id.reward_btn).isEnabled());
        View claimed = adapter.getView(1, null, list);
        // Row 1 holds the ad seeded as claimed, so its button starts disabled.
        assertFalse(claimed.findViewById(R.id.reward_btn).isEnabled());
        // The default server data offers three transfer platforms, which end up in the static
        // tfAppArr.
        assertEquals(3, RewardActivity.tfAppArr.size);
    }

    @Test
    public void refusedLoginLeavesTheScreenEmpty() throws Exception {
        // A different salt makes the login signature disagree, so the login is refused.
        server.data.loginSalt = "another salt";
        RewardActivity activity = Robolectric.buildActivity(RewardActivity.class).setup().get();
        // Gives 2 s of looper time; afterwards the balance still reads 0 and the list has no
        // adapter.
        pass(2000);
        assertEquals("0 Coupon", ((TextView) activity.findViewById(R.id.toolbar_coupon)).getText().toString());
        assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void serverDialogsAskForUpdateMaintenanceAndBan() throws Exception {
        // 13 triggers the update prompt and 12, set below, does not, so the reply's version code
        // is compared with the app's own.
        server.data.latestVersionCode = 13;
        RewardActivity activity = loggedIn();
        AlertDialog update = latestDialog();
        assertEquals("Please update", message(update));
        // The positive button opens the app's store page through a market: URI that carries the
        // package name.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent market = nextStarted(activity);
        assertEquals("market://details?id=com.fentetra.mlifemaster", market.getDataString());

        server.data.latestVersionCode = 12;
        // Maintenance shows only once the version no longer calls for an update.
        server.data.maintenance = true;
        loggedIn();
        assertEquals("Under maintenance", message(latestDialog()));

        server.data.maintenance = false;
        server.data.bannedUdids.add(UDID);
        // Built without loggedIn, because the test waits for the ban dialog rather than for the
        // list to fill.
        Robolectric.buildActivity(RewardActivity.class).setup();
        // An older dialog can still be the latest one, so the wait is for the message that equals
        // the server's ban text.
        waitFor(() -> latestDialog() != null && server.data.banAccountMessage.equals(message(latestDialog())));
        assertEquals("Sorry", String.valueOf(shadowOf(latestDialog()).getTitle()));
    }

    @Test
    public void bannerTapOpensItsEventPage() throws Exception {
        RewardActivity activity = loggedIn();
        ImageSlider slider = activity.findViewById(R.id.imageSlider);
        // The slider gets a drawable once a banner image has loaded from the server.
        waitFor(() -> slider.getDrawable() != null);
        assertEquals(View.VISIBLE, slider.getVisibility());
        pass(3000);
        slider.performClick();
        Intent event = nextStarted(activity);
        assertEquals(EventMainActivity.class.getName(), event.getComponent().getClassName());
        // The intent carries the banner's page URL unsigned; EventMainActivity adds the udid and
        // signature.
        assertEquals("http://localhost:18443/page/banner/1", event.getStringExtra("event_url"));

        EventMainActivity page = Robolectric.buildActivity(EventMainActivity.class, event).setup().get();
        WebView web = page.findViewById(R.id.webview_main);
        // sign is the MD5 of "Event|", the UDID, "|" and the event salt, joined in that order.
        assertEquals("http://localhost:18443/page/banner/1?udid=" + UDID + "&sign=" + BClass.md5("Event|" + UDID + "|YOUR_EVENT_SIGN_SALT"),
                shadowOf(web).getLastLoadedUrl());
        // The exit menu item finishes the page.
        shadowOf(page).clickMenuItem(R.id.exit);
        assertTrue(page.isFinishing());
    }

    @Test
    public void noBannersHideTheSlider() throws Exception {
        server.data.banners.clear();
        RewardActivity activity = loggedIn();
        View slider = activity.findViewById(R.id.imageSlider);
        // With no banners the slider is set to GONE, so it takes up no space.
        waitFor(() -> slider.getVisibility() == View.GONE);
    }

    @Test
    public void tabsShowAccountMissionAndHome() throws Exception {
        RewardActivity activity = loggedIn();
        BottomNavigationView navigation = activity.findViewById(R.id.NavigationView);
        // 3.5 s of looper time passes before the first tab switch; every test here that switches
        // tabs waits this long first.
        pass(3500);
        navigation.setSelectedItemId(R.id.navi_account);
        pass(1500);
        Object account = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(account instanceof AccountFragment);
        // The account page is signed with the "Account|" prefix and its own salt, unlike the event
        // page.
        assertEquals("http://localhost:18443/page/account?udid=" + UDID + "&sign=" + BClass.md5("Account|" + UDID + "|YOUR_ACCOUNT_SIGN_SALT"),
                shadowOf((WebView) ((AccountFragment) account).getView()).getLastLoadedUrl());

        navigation.setSelectedItemId(R.id.navi_mission);
        pass(1500);
        // The mission tab loads the event page, signed the same way as the banner page.
        MissionFragment mission = (MissionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertEquals("http://localhost:18443/page/event?udid=" + UDID + "&sign=" + BClass.md5("Event|" + UDID + "|YOUR_EVENT_SIGN_SALT"),
                shadowOf((WebView) mission.getView()).getLastLoadedUrl());

        navigation.setSelectedItemId(R.id.navi_home);
        pass(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
        // Back on the home tab, the list gets its adapter again once a login reply is handled.
        waitFor(() -> ((ListView) activity.findViewById(R.id.list)).getAdapter() != null);
    }

    @Test
    public void leavingHomeBeforeTheLoginReplyKeepsTheOtherTab() throws Exception {
        RewardActivity activity = loggedIn();
        BottomNavigationView navigation = activity.findViewById(R.id.NavigationView);
        pass(3500);
        navigation.setSelectedItemId(R.id.navi_home);
        // executePendingTransactions commits each switch at once, so home is left before its login
        // reply can arrive.
        activity.getSupportFragmentManager().executePendingTransactions();
        navigation.setSelectedItemId(R.id.navi_account);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The late reply still fills tfAppArr; the next line checks that it did not bring the
        // screen back to home.
        waitFor(() -> RewardActivity.tfAppArr.size == 3);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof AccountFragment);
    }

    @Test
    public void emptyLinksShowSorry() throws Exception {
        // With both pages switched off, those tabs have no link: each tap shows the out-of-service
        // message and home stays in place.
        server.data.accountPage = false;
        server.data.eventPage = false;
        RewardActivity activity = loggedIn();
        BottomNavigationView navigation = activity.findViewById(R.id.NavigationView);
        pass(3500);
        for (int item : new int[] {R.id.navi_account, R.id.navi_mission}) {
            navigation.setSelectedItemId(item);
            pass(100);
            assertEquals(activity.getString(R.string.temp_out_of_service), message(latestDialog()));
            // Dismissed so it does not stay open over the next tab's tap.
            latestDialog().dismiss();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
        }
    }

    @Test
    public void closeIconAndBackAskBeforeExit() throws Exception {
        RewardActivity activity = loggedIn();
        activity.findViewById(R.id.toolbar_close_icon).performClick();
        pass(100);
        AlertDialog confirm = latestDialog();
        assertEquals(activity.getString(R.string.confirm_exit_app), message(confirm));
        // The negative button only closes the dialog; the activity keeps running.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pass(100);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        pass(100);
        // Back builds a new confirmation dialog rather than showing the old one again.
        assertNotSame(confirm, latestDialog());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void fabLogsAnalyticsEventAndShowsSnackbar() throws Exception {
        RewardActivity activity = loggedIn();
        activity.findViewById(R.id.fab1).performClick();
        pass(100);
        // Firebase Analytics writes its events to the log under this tag, where ShadowLog captures
        // the select_content event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("select_content")));
        assertEquals("FireBase Analytics LogEvent",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
