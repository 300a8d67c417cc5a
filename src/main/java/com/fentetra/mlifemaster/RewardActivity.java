/*
 * Hosts the reward screen: a bottom navigation bar swaps four fragments into one frame. Static
 * fields hold server URLs, the device ID, ad settings and the shared reward list, so other classes
 * reach them through the static instance. A row button calls showGoogleAds with its position,
 * which loads the rewarded ad for the matching googleAdsID entry, reports the load through
 * saveAdLoadedLog, then presents it with showFullScreenAds. When the ad closes, that row is marked
 * watched, and if a reward amount was recorded, ClaimActivity opens with the row's titles.
 * rewardedAd also acts as a busy flag: a load starts only while it is null, and a load failure,
 * show failure or dismissal clears it.
 */
package com.fentetra.mlifemaster;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.models.SlideModel;
import com.facebook.AccessToken;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class RewardActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;

    public OnUserEarnedRewardListener adCallback;
    public RewardedAdLoadCallback adLoadCallback;
    public static String TRANSFER_COUPON_URL;

    public static RequestQueue queue;

    public static String APP_OPEN_ADS="";

    public static String enableServerSideVerification = "";

    public static String SAVE_ADLOADED_URL;
    public static String GET_REWARD_URL;
    public static String USERTOKEN = "";
    public static String Email;
    public static String Token;
    public static String FBID;
    public static String UDID;
    public static String IS_BAN= "0";
    /**
     * Set to 0 when a load starts and to 1 when the earned-reward listener fires.
     */
    public static int user_earn_reward;
    /**
     * The single loaded ad shared by the static ad methods; while it is non-null, showGoogleAds
     * starts no new load.
     */
    public static RewardedAd rewardedAd;
    /**
     * Assigned in onCreate; the static ad methods use it as their Context and to start
     * ClaimActivity, so they need onCreate to have run first.
     */
    public static RewardActivity instance;
    public static String CLIENT_IP="";
    public static String download_error_msg;

    public static ProgressDialog loadingDialog;
    public static ProgressDialog loadingDialogV2;
    public static ImageView icon_close;
    public static LinearLayout event_btn_layout;

    public static TextView tbr_title;
    public static TextView tbr_coupon;

    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean doubleBackToExitPressedOnce=false;
    private static final String TAG = "FACEBOOK ADS";

    public static String URL_GAME = "https://rewards.example:18443/";
    public static String CHECK_REWARD_URL;

    public static String tfMsg_user_no_coupon;
    public static String tfMsg_amt_isempty;
    public static String tfMsg_amt_is_not_enough;
    public static String tfMsg_amt_invalid;
    public static String tfMsg_idx_isempty;
    public static String tfMsg_idx_invalid;
    public static String tfMsg_confirm_transfer;
    public static String tfMsg_can_not_open_app;
    public static String tfMsg_open_app_now;
    public static String tfMsg_app_not_found;
    public static String tfMsg_amt_less_then_limit;

    public static String lastUserIDX;
    public static BClass.DynamicArray lastUserIDXs = new BClass.DynamicArray();
    public static String lastTransferApp="";

    public static String CONFIRM_EXIT_STR="";

    public static String useridx;
    public static int transferMin = 0;

    public static JSONArray ads_google;
    private ImageView imgReward;

    public static String is_redir;
    public static String show_ads;
    /**
     * RewardListView divides by this to map each "ads_new" row to a banner index.
     */
    public static int NUMADS=0;
    public static int WATCH_ADS_SECOND= 25;
    /**
     * Base URL for the account tab; when empty, that tab shows an out-of-service dialog instead.
     * LINKEVENT plays the same role for the mission tab.
     */
    public static String LINKACCOUNT="";
    public static String LINKEVENT="";

    public static String startTime;
    public static String stopTime;

    public static RewardListView adapterReward;


    BottomNavigationView navigationView;
    ArrayList<String> maintitle = new ArrayList<String>();
    ArrayList<String> subtitle_txt = new ArrayList<String>();
    ArrayList<Integer> imgid = new ArrayList<Integer>();
    ArrayList<SlideModel> slideModels = new ArrayList<SlideModel>();
    ArrayList<String> arrUrl = new ArrayList<String>();

    private ImageSlider imageSlider;
    ListView list;

    public static ArrayList<RewardedAd> rewardedAd_v2 = new ArrayList<RewardedAd>();
    /**
     * Ad unit IDs indexed by the same position as rewardModelList rows.
     */
    public static ArrayList<String> googleAdsID = new ArrayList<String>();

    private Button getRewardBTN;
    /**
     * The same list object is given to adapterReward; the ad-dismiss callback marks its entries
     * watched.
     */
    public static ArrayList<RewardModel> rewardModelList = new ArrayList<>();
    ArrayList<RewardModel> rewardModelListv2 = new ArrayList<>();

    /**
     * Row whose ad is in flight, read again by the show and dismiss callbacks after the load
     * returns; a newer call overwriting it changes which row they touch.
     */
    public static int current_position=0;
    /**
     * Reset to 0 for each loaded ad and set by the earned-reward listener; a non-zero value at
     * dismissal opens ClaimActivity.
     */
    public static int lastads_reward = 0;

    /**
     * When its size is 0, the transfer tab is blocked with a dialog.
     */
    public static BClass.DynamicArray tfAppArr = new BClass.DynamicArray();

    public static RewardActivity getInstance() {
        return instance;
    }

    public static String user_coupon="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_activity);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Set before any listener can trigger the static ad methods that depend on it.
        instance = this;
        // Shared Volley queue created once per activity instance.
        queue = Volley.newRequestQueue(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        imageSlider = findViewById(R.id.imageSlider);


        is_redir="no";
        icon_close = findViewById(R.id.toolbar_close_icon);
        tbr_title = findViewById(R.id.toolbar_title);
        tbr_coupon = findViewById(R.id.toolbar_coupon);

        tbr_title.setText(R.string.app_name);
        tbr_coupon.setText("0 Coupon");

        navigationView = findViewById(R.id.NavigationView);

        new DownLoadImageTask(imgReward).execute(getString(R.string.reward_img_url));

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken!=null){
            accessToken.isExpired();
        }
        // The device's ANDROID_ID string becomes UDID, the identifier sent in signed web URLs, ad
        // logs and verification data.
        UDID = Settings.System.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        // Home is menu index 0, so the initial fragment also disables that item for 3.5 seconds.
        replaceFragment(0, new HomeFragment(), new Bundle());

        icon_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmExitDialog();
            }
        });

        navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Every handled branch returns true, so the item shows as selected even when a
                // guard only shows a dialog; unknown IDs return false.
                switch (item.getItemId()) {
                    case R.id.navi_home:
                        icon_close.setVisibility(View.VISIBLE);
                        Bundle bundle = new Bundle();
                        replaceFragment(0, new HomeFragment(), bundle);

                        return true;

                    case R.id.navi_transfer:
                        if(tfAppArr.size==0){
                            BClass.msgDialog.newInstance("Sorry"
                                    ,getString(R.string.temp_out_of_service)
                                    ,R.drawable.icon_warning_32)
                                    .show(getSupportFragmentManager(), null);
                            return true;
                        }
                        // The close icon is shown only on the home tab.
                        icon_close.setVisibility(View.INVISIBLE);
                        replaceFragment(1, new TransferFragment(), new Bundle());
                        return true;

                    case R.id.navi_account:
                        if(LINKACCOUNT.isEmpty()){
                            BClass.msgDialog.newInstance("Sorry"
                                    ,getString(R.string.temp_out_of_service)
                                    ,R.drawable.icon_warning_32)
                                    .show(getSupportFragmentManager(), null);
                            return true;
                        }

                        icon_close.setVisibility(View.INVISIBLE);
                        // The page receives the UDID and, as sign, the MD5 of "Account|" + UDID +
                        // "|" + salt; the fragment reads the address from "web_url".
                        String hashAccount = BClass.md5("Account|"+UDID+"|"+"YOUR_ACCOUNT_SIGN_SALT");
                        String webAccount = LINKACCOUNT+"?udid="+UDID+"&sign="+hashAccount;

                        Bundle bundleAccount = new Bundle();
                        bundleAccount.putString("web_url", webAccount); // Add the String value to set as the target URL
                        // The first argument is the menu index that replaceFragment disables, so
                        // it must match this item's position in the bar.
                        replaceFragment(3, new AccountFragment(), bundleAccount);


                        return true;

                    case R.id.navi_mission:
                        if(LINKEVENT.isEmpty()){
                            BClass.msgDialog.newInstance("Sorry"
                                    ,getString(R.string.temp_out_of_service)
                                    ,R.drawable.icon_warning_32)
                                    .show(getSupportFragmentManager(), null);
                            return true;
                        }

                        icon_close.setVisibility(View.INVISIBLE);
                        // Same signing scheme as the account tab, with the prefix "Event" and its
                        // own salt.
                        String hashMission = BClass.md5("Event|"+UDID+"|YOUR_EVENT_SIGN_SALT");
                        String webMission = LINKEVENT+"?udid="+UDID+"&sign="+hashMission;

                        Bundle bundleMission = new Bundle();
                        bundleMission.putString("web_url", webMission); // Add the String value to set as the target URL
                        replaceFragment(2, new MissionFragment(), bundleMission);

                        return true;
                }
                return false;
            }
        });

        // Logs a select_content analytics event with UDID as the character parameter.
        findViewById(R.id.fab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(v, "FireBase Analytics LogEvent", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                Bundle params = new Bundle();
                params.putString("item_id", "login");
                params.putString("character", UDID);
                params.putString("location", "Thailand");
                mFirebaseAnalytics.logEvent("select_content", params);
            }
        });


    }

    /**
     * Back never pops the stack; it always asks for confirmation before exiting.
     */
    @Override
    public void onBackPressed() {
        showConfirmExitDialog();
    }

    /**
     * Loads the ad unit for the given row behind a progress dialog and shows it as soon as it
     * arrives. If an ad is already held, it only shows a debug toast, so repeated taps are ignored
     * while one ad is in flight.
     */
    public static void showGoogleAds(int current_position){
        if (rewardedAd == null) {

            // Indeterminate and not cancelable: only the load callbacks close it.
            loadingDialogV2 = ProgressDialog.show(instance, "", "Please wait...", true,false);

            user_earn_reward=0;
            // current_position must be a valid index into googleAdsID, or get throws
            // IndexOutOfBoundsException before the load starts.
            final String AD_UNIT_ID = googleAdsID.get(current_position);
            // Stored statically because the show and dismiss callbacks read it later.
            RewardActivity.current_position = current_position;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(getInstance(), AD_UNIT_ID,
                    adRequest, new RewardedAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Leaving rewardedAd null lets a later tap start a fresh load.
                            rewardedAd = null;
                            loadingDialogV2.dismiss();
                            // Debug toasts appear only when MainActivity.isDebug equals "1";
                            // Objects.equals also accepts a null value.
                            if(Objects.equals(MainActivity.isDebug,"1")){
                                Toast.makeText(instance,
                                        "showGoogleAds->onFailedToLoad",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            super.onAdLoaded(ad);
                            rewardedAd = ad;
                            loadingDialogV2.dismiss();

                            // Cleared before showing, so a reward from an earlier ad cannot open
                            // the claim screen for this one.
                            lastads_reward = 0;
                            saveAdLoadedLog(AD_UNIT_ID);
                            showFullScreenAds();
                        }

                    });
        } else {
            if(Objects.equals(MainActivity.isDebug,"1")){
                Toast.makeText(instance,"The rewarded is not null",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a GET request to SAVE_ADLOADED_URL reporting the device and ad unit, with chksum = MD5
     * of UDID|ads_id|salt. It uses a new RequestQueue rather than the shared queue, and the
     * response is checked only for ret_code "000".
     */
    private static void saveAdLoadedLog(String ads_id) {

        final String params__chksum = UDID+"|"+ads_id+"|YOUR_ADLOG_CHKSUM_SALT";

        final String encrypted = BClass.md5(params__chksum);

        String url_final= SAVE_ADLOADED_URL+
                "?fb_id="+UDID+
                "&ads_id="+ads_id+
                "&chksum="+encrypted;

        RequestQueue rq = Volley.newRequestQueue(getInstance().getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url_final, null, object -> {
            try {
                // A missing ret_code throws JSONException, which is caught and printed.
                String ret = object.getString("ret_code");
                if(!(ret.equals("000"))){
                    //Error from server when call API.
                    if(UDID.equals("0000000000000001") || UDID.equals("0000000000000002")) {
                        Toast.makeText(getInstance(), "saveAdLoadedLog() error!", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                    e.printStackTrace();
            }

        }, error -> {
            // Network errors are only logged.
            Log.d("DEBUG", String.valueOf(error.getMessage()));
        });

        rq.add(jsonObjectRequest);
    }

    /**
     * Registers the close and failure callbacks, optionally attaches verification data, then shows
     * the ad. It expects showGoogleAds to have stored the loaded ad and current_position.
     */
    private static void showFullScreenAds() {

        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            Toast.makeText(getInstance(),
                    "The rewarded ad wasn't ready yet.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Must be set before show() so dismissal and show failures reach these handlers.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "onAdFailedToShowFullScreenContent");
                rewardedAd = null;
                Toast.makeText(getInstance(),
                        "Fail to show ads",
                        Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                // Called when fullscreen content is dismissed.
                Log.d(TAG, "onAdDismissedFullScreenContent");
                // The row is marked watched whether or not a reward was earned; the adapter
                // refresh then greys it.
                rewardModelList.get(current_position).setWatched(true);
                adapterReward.notifyDataSetChanged();

                // Non-zero only if onUserEarnedReward ran during this showing; closing the ad
                // early leaves 0, and no claim screen opens.
                if(lastads_reward!=0){
                    Intent intent = new Intent (getInstance(), ClaimActivity.class);
                    Log.d("Current position  ", String.valueOf(current_position));
                    intent.putExtra("title", rewardModelList.get(current_position).getMaintitle());
                    intent.putExtra("sub_title", rewardModelList.get(current_position).getSubtitle_txt());
                    instance.startActivity(intent);

                }
            }

        });

        // Pipe-joined custom data, UDID|adUnitId|position|CLIENT_IP|deviceName|USERTOKEN; for row
        // 2 the third field is "2". It is attached only when enableServerSideVerification equals
        // "yes".
        final String verified_data =
                UDID+"|"+
                        googleAdsID.get(current_position)+"|"+
                        current_position+"|"+
                        CLIENT_IP+"|"+
                        BClass.getDeviceName()+"|"+
                        USERTOKEN;

        if(enableServerSideVerification.equals("yes")){
            ServerSideVerificationOptions options =
                    new ServerSideVerificationOptions.Builder()
                            .setCustomData(verified_data)
                            .build();

            rewardedAd.setServerSideVerificationOptions(options);
        }

        // Show the ads
        rewardedAd.show(getInstance(), new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                lastads_reward = rewardItem.getAmount();
                if(Objects.equals(MainActivity.isDebug,"1")){
                    Toast.makeText(getInstance(),
                            "User earned the reward. ",
                            Toast.LENGTH_SHORT).show();
                }

                // Marks that the current ad paid out, alongside the amount kept in lastads_reward.
                user_earn_reward = 1;


            }
        });
    }

    /**
     * Fetches a bitmap from a URL on a background thread; doInBackground returns null if opening
     * or decoding throws.
     */
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownLoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String urlOfImage = params[0];
            Bitmap logo = null;
            try {
                InputStream is = new URL(urlOfImage).openStream();

                logo = BitmapFactory.decodeStream(is);
            } catch (Exception e) { // Catch the download exception
                e.printStackTrace();
            }
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }

    }

    /**
     * Uses CONFIRM_EXIT_STR as the message when it is non-empty, otherwise the string resource;
     * "Yes" closes the app.
     */
    private void showConfirmExitDialog() {
        /*Show confirm exit dialog*/
        String cMsg = getString(R.string.confirm_exit_app);

        if(!(CONFIRM_EXIT_STR.isEmpty())){
            cMsg = CONFIRM_EXIT_STR;
        }
        BClass.confirmDialog confirmDialog = BClass.confirmDialog
                .newInstance("Are you sure?",
                        cMsg,
                        "No",
                        "Yes",
                        R.drawable.icon_question_32);
        confirmDialog.show(getSupportFragmentManager(), null);
        confirmDialog.setOnFinishDialogListener(new BClass.confirmDialog.OnFinishDialogListener() {
            @Override
            public void onFinishDialog(BClass.confirmDialog.Button button) {
                if(button== BClass.confirmDialog.Button.Positive){
                    // Finishes every activity in the task, then ends the process.
                    finishAffinity();
                    System.exit(0);
                }
            }
        });
    }

    /**
     * The selected menu item is disabled while its fragment replaces the frame, then re-enabled
     * after 3500 ms for home (index 0) or 1500 ms otherwise; until then that item cannot be chosen
     * again.
     */
    @SuppressLint("RestrictedApi")
    private void replaceFragment(int itemselect,Fragment fragment, Bundle bundle) {
        navigationView.getMenu().getItem(itemselect).setEnabled(false);
        // Arguments such as "web_url" must be attached before the transaction commits.
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout,fragment);
        transaction.commit();
        int this_delay = 1500;
        if(itemselect==0){
            this_delay=3500;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationView.getMenu().getItem(itemselect).setEnabled(true);
            }
        }, this_delay);
    }


}
