package com.fentetra.mlifemaster;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by the splash screen: holds the ad request timeout and the debug switch, and leads to
 * RewardActivity.
 */
public class MainActivity extends AppCompatActivity {
    /** Ad request timeout; the login reply may change it (loadad_timeout). */
    public static int httpTimeoutMS = 60000;
    /** "1" shows the ad debugging toasts. */
    public static String isDebug = BuildConfig.DEBUG ? "1" : "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, RewardActivity.class));
        finish();
    }
}
