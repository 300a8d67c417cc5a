/*
 * Shows the claim screen after a rewarded ad and asks the server whether that ad's reward may be
 * claimed. On creation it loads a banner ad and sends a check request that sets userReceivedReward
 * to 1 until the server answers with ret_code "000", which clears it and stores the server's
 * adLoaded_second value. A tap on the claim button asks for the reward only if that check cleared
 * the flag and enough ad seconds were reported, or RewardActivity already set user_earn_reward. It
 * then always disables the button, logs an analytics event and returns to RewardActivity. Shared
 * state lives in RewardActivity's static fields, including the request queue, current list
 * position and nonce.
 */
package com.fentetra.mlifemaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimActivity extends AppCompatActivity {

    public static TextView tbr_title,tbr_coupon;
    private AdView mAdView;
    /**
     * Ad seconds the server reports for the current ad, compared with
     * RewardActivity.WATCH_ADS_SECOND on click. Being static, a value from an earlier screen stays
     * until the next "000" answer overwrites it.
     */
    public static Integer adLoadedSecond = 0;
    /**
     * 0 lets a click ask for the reward. check_reward_log sets it to 1 and only a "000" answer
     * resets it, so a failed or non-"000" check blocks the claim.
     */
    public static Integer userReceivedReward = 0;
    public static ImageView icon_close;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ImageView iconView;
    public TextView TextDetail;
    public Button btnClaim;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.claim_reward_activity);
        // Obtain the FirebaseAnalytics instance.
        getSupportActionBar().hide();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        Bundle extras = getIntent().getExtras();
        iconView = findViewById(R.id.icon_claim);
        TextDetail = findViewById(R.id.title_claim);
        btnClaim = findViewById(R.id.ok_success);
        icon_close = findViewById(R.id.toolbar_close_icon);
        tbr_title = findViewById(R.id.toolbar_title);
        tbr_coupon = findViewById(R.id.toolbar_coupon);

        // Throws if the launching intent carried no extras, since getExtras() then returns null.
        TextDetail.setText(extras.getString("sub_title"));
        tbr_title.setText(R.string.app_name);
        tbr_coupon.setText(RewardActivity.user_coupon+" coupon");
        icon_close.setVisibility(View.INVISIBLE);

        // Google Add
        mAdView = findViewById(R.id.adViewPopup);
        AdRequest adRequest = new AdRequest.Builder()
                .setHttpTimeoutMillis(MainActivity.httpTimeoutMS)
                .build();
        mAdView.loadAd(adRequest);
        // Clears RewardActivity's rewarded ad reference, then starts the claim check at once,
        // before the user can tap.
        RewardActivity.rewardedAd = null;
        check_reward_log();


        //ตรวจสอบคำสั่งปุ่ม Claim กดได้เพียง 1 ครั้ง เท่านั้น
        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both gates must pass: the check has answered "000", and either the reported
                // seconds reach the threshold or user_earn_reward is 1. Example: if
                // WATCH_ADS_SECOND were 30, adLoaded_second 25 with user_earn_reward 0 skips
                // getReward.
                if (userReceivedReward == 0)  {
                    if (adLoadedSecond >= RewardActivity.WATCH_ADS_SECOND || RewardActivity.user_earn_reward == 1){
                        getReward();
                    }
                }
                // Runs whether or not the reward was asked for, so one tap always ends this
                // screen. The reward request stays on RewardActivity's queue after finish().
                btnClaim.setEnabled(false);
                btnClaim.setTextColor(getColor(R.color.button1_text_off));
                btnClaim.setBackgroundTintList(getColorStateList(R.color.button1_off));
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "CliamReward");
                params.putString(FirebaseAnalytics.Param.CHARACTER, RewardActivity.UDID);
                params.putString(FirebaseAnalytics.Param.LOCATION, "Thailand");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                Intent i = new Intent(getApplicationContext(), RewardActivity.class);
                startActivity(i);
                finish();
            }
        });



    }



    /**
     * Builds a checksummed check URL for the ad at RewardActivity.current_position and queues it.
     * When FBID is null or empty it uses UDID instead, so with UDID "abc" and ads_id "7" the
     * checksum is the MD5 of "abc|7|" followed by the fixed suffix.
     */
    public void check_reward_log(){
        String str_fb_id;
        String str_ads_id;
        String str_check_sum;

        str_fb_id = RewardActivity.FBID;
        str_ads_id = RewardActivity.rewardModelList.get(RewardActivity.current_position).ads_id;
        if (BClass.isNullOrEmpty(str_fb_id)) {
            str_fb_id = RewardActivity.UDID;
        }
        str_check_sum = BClass.md5(str_fb_id + "|" + str_ads_id + "|CHECKSUM_SALT_PLACEHOLDER");
        String myUrl = RewardActivity.CHECK_REWARD_URL + "?fb_id="+str_fb_id+"&ads_id="+str_ads_id+"&chksum="+str_check_sum;

        // Set before queueing so a tap during the round trip cannot claim. The response callback
        // is the only place that clears it.
        ClaimActivity.userReceivedReward = 1;
        // Request a JSON response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                myUrl,
                null,
                response -> {
                        try  {
                            String returnCode = response.getString("ret_code");
                            // Any other code, a JSON error or a network error leaves the flag at 1
                            // and adLoadedSecond unchanged.
                            if (returnCode.equals("000")) {
                                ClaimActivity.userReceivedReward = 0;
                                ClaimActivity.adLoadedSecond =Integer.parseInt(response.getString("adLoaded_second"));
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                },
                error -> Log.d("DEBUG", String.valueOf(error.getMessage()))
        );
        RewardActivity.queue.add(jsonObjectRequest);
    }

    /**
     * Signs FBID, UDID, ads_id and the current nonce (RewardActivity.USERTOKEN) with a fixed
     * suffix. It sends the signature, the identity fields, the list position and the device name
     * as query parameters.
     */
    public void getReward(){
        String readUrl=RewardActivity.GET_REWARD_URL;
        String str_ads_id;
        String str_position = String.valueOf(RewardActivity.current_position);
        Log.d("Claim Position ", str_position);
        str_ads_id = RewardActivity.rewardModelList.get(RewardActivity.current_position).ads_id;
        Log.d("Claim Ads_id ", str_ads_id);
        String deviceName = BClass.getDeviceName();
        String str_sign = BClass.md5(RewardActivity.FBID+RewardActivity.UDID+str_ads_id+RewardActivity.USERTOKEN+"|Mreward");
        readUrl = readUrl + "?id=" + RewardActivity.FBID + "&udid=" + RewardActivity.UDID + "&email=" + RewardActivity.Email + "&useridx=" + RewardActivity.useridx + "&token=" + RewardActivity.Token + "&sign="+str_sign + "&ads_id="+ str_ads_id + "&position="+ str_position;
        readUrl = readUrl + "&nonce=" + RewardActivity.USERTOKEN + "&device=" + deviceName;
        sendPostDataLocal(readUrl);
    }


    public void sendPostDataLocal(String myUrl) {
        // The dialog is shown on RewardActivity.instance instead of this activity, because this
        // screen finishes right after the request is queued. Each callback path dismisses it.
        RewardActivity.loadingDialog = ProgressDialog.show(RewardActivity.instance, "", "Please wait...", true, false);
        // Request a JSON response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                myUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String message, code;
                        JSONObject jsonObject;
                        try {
                            RewardActivity.loadingDialog.dismiss();
                            code = response.getString("code");
                            message = response.getString("message");
                            Log.d("Message",message);
                            // Success needs both substrings. On success the coupon count in
                            // RewardActivity's toolbar is refreshed. Otherwise only the nonce,
                            // redirect flag and game URL are updated.
                            if (code.contains("1101") && message.contains("Success")){
                                String url_redir = response.getString("idx");
                                String type = response.getString("type");
                                jsonObject = response.getJSONObject("config");
                                // The server's new nonce replaces USERTOKEN, which the next
                                // getReward call signs with.
                                RewardActivity.USERTOKEN = jsonObject.getString("nonce");
                                RewardActivity.tbr_coupon.setText(jsonObject.getString("point") + " Coupon");
                                RewardActivity.is_redir = jsonObject.getString("is_redir");
                                String received_point = jsonObject.getString("received_point");
                                String transfer = jsonObject.getString("transfer");

                                RewardActivity.URL_GAME = url_redir;
                            } else {
                                String url_redir = response.getString("idx");
                                String type = response.getString("type");
                                jsonObject = response.getJSONObject("config");
                                RewardActivity.USERTOKEN = jsonObject.getString("nonce");
                                RewardActivity.is_redir = jsonObject.getString("is_redir");
                                String transfer = jsonObject.getString("transfer");
                                RewardActivity.URL_GAME = url_redir;
                            }
                            // Reached from both branches, so the item is marked watched even when
                            // the server did not report success. A JSONException skips this step.
                            RewardActivity.rewardModelList.get(RewardActivity.current_position).setWatched(true);
                            RewardActivity.adapterReward.notifyDataSetChanged();
                        } catch (JSONException e) {
                            RewardActivity.loadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error only dismisses the dialog, leaving the item
                        // unwatched and the nonce unchanged.
                        RewardActivity.loadingDialog.dismiss();
                    }
                }
        );
        RewardActivity.queue.add(jsonObjectRequest);
    }
}
