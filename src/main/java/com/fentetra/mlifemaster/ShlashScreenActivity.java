/*
 * Shows the splash layout, waits 2.5 seconds on the main looper, then asks MyApplication to show
 * an app-open ad and starts MainActivity once the ad reports completion. If the Application is not
 * a MyApplication, it skips the ad and starts MainActivity directly.
 */
package com.fentetra.mlifemaster;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class ShlashScreenActivity extends AppCompatActivity {
    private static final String LOG_TAG = "SplashScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash_screen);
            Objects.requireNonNull(getSupportActionBar()).hide();
        new Handler(Looper.getMainLooper())
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // If the activity was destroyed during the delay, nothing is shown
                                // or started.
                                if (isDestroyed()) {
                                    return;
                                }
                                // Show the app open ad.
                                Application application = getApplication();
                                // If the application is not an instance of MyApplication, log an error message and
                                // start the MainActivity without showing the app open ad.
                                if (!(application instanceof MyApplication)) {
                                    Log.e(LOG_TAG, "Failed to cast application to MyApplication.");
                                    startMainActivity();
                                    return;
                                }
                                // Show the app open ad.
                                ((MyApplication) application)
                                        .showAdIfAvailable(
                                                ShlashScreenActivity.this,
                                                new MyApplication.OnShowAdCompleteListener() {
                                                    @Override
                                                    public void onShowAdComplete() {
                                                        // MainActivity starts only from this callback, so it
                                                        // depends on showAdIfAvailable invoking it.
                                                        startMainActivity();
                                                    }
                                                });
                            }
                        },
                        // Run the above code block after 2.5 seconds.
                        2500);


        }

        /**
         * The splash is not finished here, so it stays on the back stack beneath MainActivity.
         */
        public void startMainActivity() {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }



    }
