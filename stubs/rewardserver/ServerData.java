// Stand-in for the reward server, which can't be had here: the one place of its fixed data and of
// the settings that a run may change. A test or a person starting the server may edit both.
package rewardserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerData {
    /** One rewarded ad of the reward list. */
    public static class Ad {
        public final String adsId;
        public final String title;
        public final String subtitle;
        public final int coupons;

        public Ad(String adsId, String title, String subtitle, int coupons) {
            this.adsId = adsId;
            this.title = title;
            this.subtitle = subtitle;
            this.coupons = coupons;
        }
    }

    // The secrets that the app signs its requests with.
    public String loginSalt = "SIGN_SALT_PLACEHOLDER";
    public String adLogSalt = "YOUR_ADLOG_CHKSUM_SALT";
    public String checkSalt = "CHECKSUM_SALT_PLACEHOLDER";
    public String rewardSalt = "|Mreward";
    public String accountSalt = "YOUR_ACCOUNT_SIGN_SALT";
    public String eventSalt = "YOUR_EVENT_SIGN_SALT";

    // Fixed data.
    public final List<Ad> ads = new ArrayList<>(Arrays.asList(
            new Ad("ca-app-pub-0000000000000000/1000000001", "Get 5 Coupons", "Watch a video to get 5 coupons", 5),
            new Ad("ca-app-pub-0000000000000000/1000000002", "Get 10 Coupons", "Watch a video to get 10 coupons", 10),
            new Ad("ca-app-pub-0000000000000000/1000000003", "Get 15 Coupons", "Watch a video to get 15 coupons", 15),
            new Ad("ca-app-pub-0000000000000000/1000000004", "Get 20 Coupons", "Watch a video to get 20 coupons", 20)));
    /** An ad row follows every this many rewarded ads. */
    public int numAds = 3;
    /** Transfer platforms, "Name:package". */
    public final List<String> platforms = new ArrayList<>(Arrays.asList(
            "MliveU:com.partner.mliveu", "TakeMe:com.partner.takeme", "CallPlay:com.partner.callplay"));
    public int transferMin = 10;
    /** Banner titles; each gets the banner image and a page of its own. */
    public final List<String> banners = new ArrayList<>(Arrays.asList("Weekly event", "Coupon festival"));
    public String packageName = "com.fentetra.mlifemaster";
    public String downloadError = "This ad can't be loaded now.";
    public String banAccountMessage = "This account is suspended.";
    public String idxIsEmpty = "Please enter your %id_label.";
    public String idxInvalid = "This %id_label is not valid.";
    public String amtIsEmpty = "Please enter the amount of coupons.";
    public String amtInvalid = "The amount must be a number.";
    public String amtLessThenLimit = "Transfer at least %transfer_min coupons.";
    public String amtIsNotEnough = "You don't have enough coupons.";
    public String userNoCoupon = "You have no coupons yet.";
    public String confirmTransfer = "Transfer %amt coupons to %app %id_label %idx?";
    public String openAppNow = "Open %app now?";
    public String appNotFound = "%app is not installed.";
    public String canNotOpenApp = "%app can't be opened.";

    // Settings a run may change.
    /** Below this version code, login asks for an update. */
    public int latestVersionCode = 12;
    public boolean maintenance = false;
    public final Set<String> bannedUdids = new HashSet<>();
    /** The coupons that a new account starts with. */
    public int newUserCoupons = 0;
    public boolean accountPage = true;
    public boolean eventPage = true;
    /** "yes" has the app send server-side verification data with each reward. */
    public String serverSideVerification = "yes";
}
