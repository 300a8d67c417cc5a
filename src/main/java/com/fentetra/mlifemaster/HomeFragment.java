/*
 * Sets up the home screen: when its view is created it starts a banner ad, sends a login request
 * and fetches a list of promo banners, all through the shared RewardActivity.queue. The login
 * reply fills many static fields on RewardActivity (service URLs, transfer messages, limits,
 * flags), may show update, maintenance or ban dialogs, and otherwise builds the reward list shown
 * in the ListView. The banner reply fills the image slider, and tapping a slide opens
 * EventMainActivity with that banner's URL. Both replies arrive later in Volley callbacks, so the
 * views they touch are looked up before the requests are sent.
 */
package com.fentetra.mlifemaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Gets the reward adapter only after a successful login reply for a user who is not banned.
     */
    ListView list;
    private com.denzcoskun.imageslider.ImageSlider imageSlider;
    /**
     * slideModels and arrUrl are filled together, one entry each per banner, so a slider click
     * position also indexes arrUrl. Nothing here clears them, so they keep entries across calls on
     * the same instance.
     */
    ArrayList<SlideModel> slideModels = new ArrayList<SlideModel>();
    ArrayList<String> arrUrl = new ArrayList<String>();

    /**
     * Banner ad view taken from the layout and loaded at the end of onCreateView.
     */
    private com.google.android.gms.ads.AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment's host attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this.getActivity());
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        String adUnitId = getString(R.string.google_ads_02);
        adView.setAdUnitId(adUnitId);

        // The completion listener is empty and nothing waits on it; initialization finishes in the
        // background while the ad request below goes ahead.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Both arrays are replaced before the login request is sent, so the reply appends platform
        // names and last user indexes to empty arrays instead of adding to entries from an earlier
        // view.
        RewardActivity.tfAppArr = new BClass.DynamicArray();
        RewardActivity.lastUserIDXs = new BClass.DynamicArray();

        // Assigned before loadUserProfile sends its request, so the field is set by the time the
        // reply callback calls setAdapter on it.
        list = view.findViewById(R.id.list);

        loadUserProfile();

        // Looked up before getBannerList for the same reason: the banner callback uses
        // imageSlider.
        imageSlider = view.findViewById(R.id.imageSlider);
        getBannerList();

        mAdView = view.findViewById(R.id.adView);
        // Uses the current httpTimeoutMS; the login reply may change it through loadad_timeout,
        // but this request is built before that reply arrives.
        AdRequest adRequest = new AdRequest.Builder().setHttpTimeoutMillis(MainActivity.httpTimeoutMS).build();
        mAdView.loadAd(adRequest);

        return view;
    }

    /**
     * FBID and Email are both set to UDID, so the id, udid and email parameters all carry the same
     * value. The signature is md5 of FBID, UDID, useridx and the salt joined with no separator,
     * and the values go into the query string as they are.
     */
    private void loadUserProfile() {
        String ID = RewardActivity.UDID;
        RewardActivity.FBID = ID;
        RewardActivity.Email = ID;

        String Vcode = String.valueOf(BuildConfig.VERSION_CODE);
        String Vname = BuildConfig.VERSION_NAME;
        String Device = BClass.getDeviceName();
        String pwd = "SIGN_SALT_PLACEHOLDER";
        // Request signature: md5 over the user identifiers plus a shared salt
        String Sign = BClass.md5(RewardActivity.FBID + RewardActivity.UDID + RewardActivity.useridx + pwd);
        String postParams = "id="+RewardActivity.FBID+"&udid="+RewardActivity.UDID+"&email="+RewardActivity.Email+"&useridx="+RewardActivity.useridx +
                "&token="+RewardActivity.Token+"&sign="+Sign+"&vcode="+Vcode+"&vname="+Vname+"&device="+Device;
        String login_url = getString(R.string.api_reward_login_url);
        sendLogin(login_url + "?" + postParams);
    }

    /**
     * Sends the query as a GET on the shared queue; all of the work is done in the success
     * listener below.
     */
    private void sendLogin(String url) {
        RequestQueue requestQueue = RewardActivity.queue;

        //Get the json object
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // getString throws JSONException when a key is missing; the catch at
                            // the end only prints it, so fields assigned before the failing key
                            // keep their new values.
                            String code = response.getString("code");
                            String message = response.getString("message");
                            // Both lists are replaced on every reply, even when the code check
                            // below fails, which leaves them empty in that case.
                            RewardActivity.rewardModelList =  new ArrayList<>();
                            RewardActivity.googleAdsID = new ArrayList<>();
                            // Both tests use contains, so any code string holding 1101 together
                            // with a message holding "success" counts as success; otherwise only
                            // list.setSelected runs.
                            if (code.contains("1101") && message.contains("success")) {
                                String idx = response.getString("idx");
                                String type = response.getString("type");
                                JSONObject objConfig = response.getJSONObject("config");

                                JSONObject objTfMsg = objConfig.getJSONObject("transfer_message");

                                // Commas are stripped before parsing, so "1,250" gives 1250. A
                                // non-numeric value throws NumberFormatException, which the
                                // JSONException catch below does not handle.
                                int Couponpoint = Integer.parseInt(objConfig.getString("point").replaceAll(",",""));
                                RewardActivity.user_coupon = objConfig.getString("point");
                                // The label shows the raw server string, commas included, for
                                // example "1,250 Coupon".
                                RewardActivity.tbr_coupon.setText(objConfig.getString("point") + " " + "Coupon");

                                String sTransfer = objConfig.getString("transfer");
                                String sNewVersion = objConfig.getString("is_newversion");
                                String sClosebtn =objConfig.getString("is_closebtn");
                                String sMa = objConfig.getString("is_ma");
                                String showAds = objConfig.getString("show_ads");
                                RewardActivity.is_redir = objConfig.getString("is_redir");

                                String rewardS = objConfig.getString("reward_str");
                                String numads = objConfig.getString("num_ads");
                                String sBan = objConfig.getString("is_ban");
                                String bannedMsg = objConfig.getString("ban_account_msg");

                                RewardActivity.enableServerSideVerification = objConfig.getString("EnableGoogleServerSideVerification");

                                RewardActivity.LINKEVENT = objConfig.getString("link_event");
                                RewardActivity.LINKACCOUNT = objConfig.getString("link_account");
                                // The "2" keys, when present, override link_event and link_account
                                // read just above.
                                if ( objConfig.has("link_event2"))
                                    RewardActivity.LINKEVENT = objConfig.getString("link_event2");
                                if ( objConfig.has("link_account2"))
                                    RewardActivity.LINKACCOUNT = objConfig.getString("link_account2");
                                if (objConfig.has("app_open_ads"))
                                    RewardActivity.APP_OPEN_ADS = objConfig.getString("app_open_ads");

                                RewardActivity.GET_REWARD_URL = objConfig.getString("link_get_reward");
                                RewardActivity.TRANSFER_COUPON_URL = objConfig.getString("link_transfer");
                                RewardActivity.SAVE_ADLOADED_URL = objConfig.getString("link_save_adloaded");
                                RewardActivity.CHECK_REWARD_URL = objConfig.getString("link_check_reward");
                                RewardActivity.ads_google = objConfig.getJSONArray("ads_google");
                                RewardActivity.USERTOKEN = objConfig.getString("nonce");
                                RewardActivity.lastUserIDX = objConfig.getString("last_useridx");
                                RewardActivity.download_error_msg = objConfig.getString("download_error");
                                RewardActivity.CLIENT_IP = objConfig.getString("ip_address");
                                // When the key is absent, WATCH_ADS_SECOND keeps whatever value it
                                // already had.
                                if (objConfig.has("watch_ads_min_second"))
                                    RewardActivity.WATCH_ADS_SECOND = Integer.parseInt(objConfig.getString("watch_ads_min_second"));

                                RewardActivity.CONFIRM_EXIT_STR = objConfig.getString("confirm_exit_str");
                                // Falls back to 10 when the server sends no transfer_min.
                                if (objConfig.has("transfer_min"))
                                    RewardActivity.transferMin = objConfig.getInt("transfer_min");
                                else
                                    RewardActivity.transferMin = 10;

                                RewardActivity.tfMsg_idx_isempty = objTfMsg.getString("idx_isempty");
                                RewardActivity.tfMsg_idx_invalid = objTfMsg.getString("idx_invalid");
                                RewardActivity.tfMsg_amt_isempty = objTfMsg.getString("amt_isempty");
                                RewardActivity.tfMsg_amt_invalid = objTfMsg.getString("amt_invalid");
                                RewardActivity.tfMsg_amt_less_then_limit = objTfMsg.getString("amt_less_then_limit");
                                RewardActivity.tfMsg_amt_is_not_enough = objTfMsg.getString("amt_is_not_enough");
                                RewardActivity.tfMsg_user_no_coupon = objTfMsg.getString("user_no_coupon");
                                RewardActivity.tfMsg_confirm_transfer = objTfMsg.getString("confirm_transfer");
                                RewardActivity.tfMsg_open_app_now = objTfMsg.getString("open_app_now");
                                RewardActivity.tfMsg_app_not_found = objTfMsg.getString("app_not_found");
                                RewardActivity.tfMsg_can_not_open_app = objTfMsg.getString("can_not_open_app");

                                // show_ads is only ever set to "yes" here, never back, so a later
                                // reply without it does not turn ads off.
                                if ( showAds.contains("yes"))
                                    RewardActivity.show_ads = "yes";

                                // The value is in seconds and is capped at three minutes: "45"
                                // gives 45000 ms, while "300" gives 300000 and is cut to 180000.
                                // Later ad requests built from httpTimeoutMS use this value.
                                if ( objConfig.has("loadad_timeout")) {
                                    MainActivity.httpTimeoutMS = Integer.parseInt(objConfig.getString("loadad_timeout")) * 1000;
                                    if (MainActivity.httpTimeoutMS > 180000)
                                        MainActivity.httpTimeoutMS = 180000;
                                }

                                // Platform names are collected only when transfer contains "yes"
                                // and a platform array is present; otherwise tfAppArr stays empty.
                                if ( sTransfer.contains("yes")) {
                                    if ( objConfig.has("platform")) {
                                        JSONArray arrPlat = objConfig.getJSONArray("platform");
                                        for (int i = 0; i < arrPlat.length(); i++) {
                                            RewardActivity.tfAppArr.add(arrPlat.getString(i));
                                        }
                                    }
                                }

                                if ( objConfig.has("last_platform"))
                                    RewardActivity.lastTransferApp = objConfig.getString("last_platform");

                                if ( objConfig.has("last_useridxs")) {
                                    JSONArray arrLastUIDX = objConfig.getJSONArray("last_useridxs");
                                    for (int i = 0; i < arrLastUIDX.length(); i++) {
                                        // Entries are trimmed so stray spaces from the server do
                                        // not become part of a user index.
                                        RewardActivity.lastUserIDXs.add(arrLastUIDX.getString(i).trim());
                                    }
                                }

                                // The reply can arrive after the fragment has detached. The static
                                // fields above are updated either way, but the dialogs, the
                                // adapter and list.setSelected below need an Activity and are
                                // skipped.
                                if (getActivity() == null) {
                                    return;
                                }
                                // The button listener is set after show, which replaces the
                                // default dismiss, so tapping Update opens the store page and the
                                // non-cancelable dialog stays on screen.
                                if (sNewVersion.contains("yes")) {
                                    final String package_name = objConfig.getString("package_name");
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.app_name))
                                            .setMessage("Please update")
                                            .setCancelable(false)
                                            .setPositiveButton("Update", null)
                                            .show()
                                            .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                                                public void onClick(View view) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=" + package_name)));
                                                }
                                            });
                                }
                                // Same pattern as the update dialog; when both flags contain
                                // "yes", both dialogs are shown.
                                if (sMa.contains("yes")) {
                                    final String package_name = objConfig.getString("package_name");

                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.app_name))
                                            .setMessage("Under maintenance")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", null)
                                            .show()
                                            .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=" + package_name)));
                                                }
                                            });
                                }

                                // Only the exact string "1" counts as banned. Then the reward list
                                // is not built, and OK finishes every activity in the task and
                                // ends the process.
                                if (sBan.equals("1")) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                    alert.setTitle("Sorry");
                                    alert.setMessage(bannedMsg);
                                    alert.setIcon(R.drawable.icon_warning_32);
                                    alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.finishAffinity(getActivity());
                                            System.exit(0);
                                        }
                                    });
                                    alert.show();
                                } else {
                                    // Builds one RewardModel per ads_google entry, in server
                                    // order, plus extra ad rows.
                                    int  adi = 0;
                                    while ( adi < RewardActivity.ads_google.length() ) {
                                        JSONObject obj = RewardActivity.ads_google.getJSONObject(adi);

                                        String ads_id = obj.getString("ads_id");
                                        String reward_str = obj.getString("reward_str");
                                        String subtitle = obj.getString("subtitle");
                                        String sRecevied_Ads = obj.getString("recevied_ads");
                                        String tTColor =  obj.getString("title_color");
                                        String stColor =  obj.getString("subtitle_color");
                                        String btBColor =  obj.getString("btn_bkg_color");
                                        String btTColor =  obj.getString("btn_txt_color");
                                        String btText =  obj.getString("btn_text");

                                        RewardModel rewardModel = new RewardModel();
                                        rewardModel.setMaintitle(reward_str);
                                        rewardModel.setSubtitle_txt(subtitle);
                                        rewardModel.setImgid(R.drawable.icon_mlivemaster);
                                        rewardModel.setTitleTextColor(tTColor);
                                        rewardModel.setSubtitleTextColor(stColor);
                                        rewardModel.setButtonBackgroundColor(btBColor);
                                        rewardModel.setButtonTextColor(btTColor);
                                        rewardModel.setButtonText(btText);
                                        rewardModel.setAds_id(ads_id);
                                        rewardModel.setWatched(false);
                                        // Only a value containing "no" hides the close button; any
                                        // other value, empty included, shows it.
                                        if ( sClosebtn.contains("no"))
                                            rewardModel.setCloseBTN(false);
                                        else
                                            rewardModel.setCloseBTN(true);

                                        Log.d("recevied_ads",sRecevied_Ads);

                                        // googleAdsID grows by one entry with each model added to
                                        // rewardModelList, so both stay index-aligned.
                                        RewardActivity.googleAdsID.add(ads_id);
                                        // An entry whose recevied_ads value does not contain
                                        // "success" starts out marked as watched.
                                        if (!(sRecevied_Ads.contains("success"))) {
                                            rewardModel.setWatched(true);
                                        }

                                        RewardActivity.rewardModelList.add(rewardModel);

                                        // num_ads is parsed again on each pass from the same
                                        // string and must be a positive integer, since it is the
                                        // divisor below.
                                        RewardActivity.NUMADS = Integer.parseInt(numads);
                                        adi += 1;
                                        // Insert an extra ad row after every NUMADS entries
                                        if (adi % RewardActivity.NUMADS == 0) {
                                            RewardModel adsRowModel = new RewardModel();
                                            // The "ads_new" title and subtitle mark this row as an
                                            // ad slot. The close-button flag is not set, so it
                                            // keeps RewardModel's default.
                                            adsRowModel.setMaintitle("ads_new");
                                            adsRowModel.setSubtitle_txt("ads_new");
                                            adsRowModel.setImgid(R.drawable.icon_mlivemaster);
                                            adsRowModel.setTitleTextColor(tTColor);
                                            adsRowModel.setSubtitleTextColor(stColor);
                                            adsRowModel.setButtonBackgroundColor(btBColor);
                                            adsRowModel.setButtonTextColor(btTColor);
                                            adsRowModel.setButtonText(btText);
                                            adsRowModel.setAds_id(ads_id);
                                            adsRowModel.setWatched(false);

                                            RewardActivity.rewardModelList.add(adsRowModel);
                                            RewardActivity.googleAdsID.add(ads_id);
                                        }
                                    }
                                    // The adapter is stored on RewardActivity, so other screens
                                    // can reach the same list and adapter.
                                    RewardActivity.adapterReward = new RewardListView(getActivity(), RewardActivity.rewardModelList);
                                    list.setAdapter(RewardActivity.adapterReward);
                                    RewardActivity.adapterReward.notifyDataSetChanged();
                                }
                            }

                            // Runs for every parsed reply, including replies that fail the code
                            // check.
                            list.setSelected(true);
                        } catch (JSONException e) {
                            // A parse error is only printed; the list and the other views keep
                            // whatever state they had reached.
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    // Network and server errors are ignored, so the list stays empty and no
                    // message appears.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        //add the request object to the queue to be executed
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The lock covers only building and queueing the request; the reply runs later in Volley's
     * callback, outside this lock.
     */
    synchronized void getBannerList() {
        RequestQueue requestQueue = RewardActivity.queue;
        String url = getString(R.string.get_banner_list_url);
        //Get a json object response

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    //Parse the json object
                    try {
                        String code = response.getString("code");
                        String message = response.getString("message");
                        // Uses the same code and message test as the login reply; on failure the
                        // slider is hidden.
                        if ( code.contains("1101") && message.contains("success")) {
                            JSONArray arr = response.getJSONArray("banners");
                            for (int intA = 0; intA < arr.length(); intA++) {
                                JSONObject o = arr.getJSONObject(intA);
                                Log.d("DEBUG", "IMG: " + o.getString("img"));
                                // The image and URL are added in the same pass. If "url" is
                                // missing, the slide is already added when the exception is
                                // thrown, leaving slideModels one longer than arrUrl, but the
                                // catch then hides the slider.
                                slideModels.add(new SlideModel(o.getString("img"), ScaleTypes.FIT));
                                arrUrl.add(o.getString("url"));
                            }

                            // An empty banner array hides the slider instead of showing an empty
                            // one.
                            if (slideModels.size() > 0) {
                                imageSlider.setImageList(slideModels, ScaleTypes.FIT);
                                imageSlider.setItemClickListener(position -> {
                                    // Passes the clicked banner's URL, the UDID and a signature:
                                    // md5 of "Event|", the UDID, "|" and a salt, joined in that
                                    // order.
                                    Intent intent = new Intent(getActivity().getApplicationContext(), EventMainActivity.class);
                                    intent.putExtra("event_url", arrUrl.get(position));
                                    intent.putExtra("udid", RewardActivity.UDID);
                                    intent.putExtra("sign", BClass.md5("Event|" + RewardActivity.UDID + "|YOUR_EVENT_SIGN_SALT"));
                                    startActivity(intent);
                                });
                            } else
                                imageSlider.setVisibility(View.GONE);
                        } else
                            imageSlider.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        // A malformed reply hides the slider, which also covers the
                        // misaligned-list case above.
                        e.printStackTrace();
                        imageSlider.setVisibility(View.GONE);
                    }
                },
                error -> {
                    // String.valueOf turns a null error message into the text "null". The slider
                    // stays visible with no images, because only a parse failure hides it.
                    Log.d("DEBUG", String.valueOf(error.getMessage()));
                });

        //add the request object to the queue to be executed
        requestQueue.add(jsonObjReq);
    }
}
