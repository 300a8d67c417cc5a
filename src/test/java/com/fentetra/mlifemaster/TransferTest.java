/*
 * Exercises the transfer tab. The form is filled from the login reply (balance and platforms), and
 * each input check shows its own message. A confirmed transfer lowers the balance on screen and on
 * the server, and it is remembered for the next visit. A server refusal, a stopped server and an
 * empty platform list each show their own dialog. Most tests set newUserCoupons before login, so
 * the new account starts with 100 coupons.
 */
package com.fentetra.mlifemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class TransferTest extends AppTest {

    /** Logs in and opens the Transfer tab. */
    private static RewardActivity openTransfer() throws Exception {
        RewardActivity activity = loggedIn();
        // Waits 3.5 s of looper time before switching tabs, as the home tab tests do.
        pass(3500);
        ((BottomNavigationView) activity.findViewById(R.id.NavigationView)).setSelectedItemId(R.id.navi_transfer);
        pass(100);
        return activity;
    }

    /** Fills the form, taps Transfer and returns the dialog that answers. */
    private static AlertDialog submit(RewardActivity activity, String idx, String amount) {
        ((EditText) activity.findViewById(R.id.txtIDX)).setText(idx);
        ((EditText) activity.findViewById(R.id.txtAmount)).setText(amount);
        // Input checks run on the tap: a valid form gets the confirm dialog and an invalid one
        // gets a message dialog.
        activity.findViewById(R.id.btnTransfer).performClick();
        pass(100);
        return latestDialog();
    }

    private static String text(RewardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void transferLowersTheBalanceAndIsRemembered() throws Exception {
        server.data.newUserCoupons = 100;
        RewardActivity activity = openTransfer();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof TransferFragment);
        assertEquals("ID : " + UDID, text(activity, R.id.txtID));
        assertEquals("100", text(activity, R.id.txtAmount));
        Spinner platforms = activity.findViewById(R.id.spnApp);
        assertEquals(3, platforms.getCount());
        // Choosing the second platform switches the label to "ID:" and the hint to its nine-digit
        // format.
        platforms.setSelection(1);
        pass(100);
        assertEquals("ID:", text(activity, R.id.lblIDX));
        // The hint has nine characters, matching the 9-digit pattern pttn_idx.
        assertEquals("Ex. 100090xxx", ((EditText) activity.findViewById(R.id.txtIDX)).getHint().toString());

        AlertDialog confirm = submit(activity, "100090123", "40");
        // The confirm text names the amount, the platform's name, and either "ID" or "IDX"
        // depending on the platform.
        assertEquals("Transfer 40 coupons to TakeMe ID 100090123?", message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Success".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        assertEquals("Transfer completed.\n\n40 coupons were sent to TakeMe 100090123.", message(latestDialog()));
        assertEquals("60 Coupon", text(activity, R.id.toolbar_coupon));
        // Sending 40 of 100 leaves 60 in both the toolbar and the amount field.
        assertEquals("60", text(activity, R.id.txtAmount));
        assertTrue(activity.findViewById(R.id.btnTransfer).isEnabled());

        // A second visit restores the last platform and partner id; the id field is checked only
        // after a further 100 ms pass.
        RewardActivity again = openTransfer();
        assertEquals("60 Coupon", text(again, R.id.toolbar_coupon));
        assertEquals("TakeMe", ((Spinner) again.findViewById(R.id.spnApp)).getSelectedItem());
        pass(100);
        assertEquals("100090123", text(again, R.id.txtIDX));
    }

    @Test
    public void eachCheckShowsItsMessage() throws Exception {
        server.data.newUserCoupons = 100;
        RewardActivity activity = openTransfer();
        // Platform 0 takes 8-digit ids, so each case below fails exactly one check, in this order:
        // empty id, a 7-digit id, empty amount, "4O" with a letter O, under the minimum of 10, and
        // more than the balance of 100.
        assertEquals("Please enter your IDX.", message(submit(activity, "", "40")));
        assertEquals("This IDX is not valid.", message(submit(activity, "1234567", "40")));
        assertEquals("Please enter the amount of coupons.", message(submit(activity, "12345678", "")));
        assertEquals("The amount must be a number.", message(submit(activity, "12345678", "4O")));
        assertEquals("Transfer at least 10 coupons.", message(submit(activity, "12345678", "5")));
        assertEquals("You don't have enough coupons.", message(submit(activity, "12345678", "500")));

        // With the minimum at 0 and the balance at 0, an amount of 5 passes the minimum check and
        // reaches the zero-balance message instead of the shortfall one.
        server.data.transferMin = 0;
        synchronized (server) {
            server.accounts.get(UDID).coupons = 0;
        }
        RewardActivity empty = openTransfer();
        assertEquals("You have no coupons yet.", message(submit(empty, "12345678", "5")));
    }

    @Test
    public void refusalShowsTheServersMessage() throws Exception {
        server.data.newUserCoupons = 100;
        RewardActivity activity = openTransfer();
        // The server's balance drops to 20 after the form has read 100, so the app's own check
        // passes and the server refuses.
        synchronized (server) {
            server.accounts.get(UDID).coupons = 20;
        }
        submit(activity, "12345678", "40").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Failed".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        assertEquals("You don't have enough coupons.", message(latestDialog()));
        assertTrue(activity.findViewById(R.id.btnTransfer).isEnabled());
    }

    @Test
    public void networkErrorShowsSystemError() throws Exception {
        server.data.newUserCoupons = 100;
        RewardActivity activity = openTransfer();
        AlertDialog confirm = submit(activity, "12345678", "40");
        // Stopping the server between the confirm dialog and the button press makes the request
        // itself fail.
        server.stop();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.system_error).equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        assertEquals(activity.getString(R.string.try_again_later), message(latestDialog()));
        // The transfer button is enabled again after a failure as well.
        assertTrue(activity.findViewById(R.id.btnTransfer).isEnabled());
    }

    @Test
    public void platformNameWithSpacesIsCheckedAndSent() throws Exception {
        server.data.newUserCoupons = 100;
        // The part before ':' is the name shown to the user; a name with spaces must get through
        // both the check and the request.
        server.data.platforms.set(0, "M Live U:com.partner.mliveu");
        RewardActivity activity = openTransfer();
        // An 8-digit id matches this platform's pattern, and the confirm text uses "IDX" for it.
        AlertDialog confirm = submit(activity, "60093123", "40");
        assertEquals("Transfer 40 coupons to M Live U IDX 60093123?", message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Success".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        assertEquals("Transfer completed.\n\n40 coupons were sent to M Live U 60093123.", message(latestDialog()));
    }

    @Test
    public void noPlatformsShowSorry() throws Exception {
        // With no platforms the tab does not open: the out-of-service message shows and home stays
        // in place.
        server.data.platforms.clear();
        RewardActivity activity = openTransfer();
        assertEquals(activity.getString(R.string.temp_out_of_service), message(latestDialog()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
    }
}
