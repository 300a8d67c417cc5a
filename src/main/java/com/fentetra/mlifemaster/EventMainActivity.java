/*
 * Opens an event page in a WebView, appending the udid and sign from the launching intent to its
 * URL as query parameters, and offers a menu item that closes the screen.
 */
package com.fentetra.mlifemaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class EventMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_main_webview);

        Bundle extras = getIntent().getExtras();
        String udid = extras.getString("udid");
        String sign = extras.getString("sign");
        WebView myWebView = findViewById(R.id.webview_main);

        // With an event_url ending in "/event", udid "u1" and sign "s1", the loaded URL ends in
        // "/event?udid=u1&sign=s1".
        String url = extras.getString("event_url")+"?udid="+udid+"&sign="+sign;
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.exit:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hands every navigation to an external activity through ACTION_VIEW and returns true, so the
     * WebView itself does not load it.
     */
    public final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            startActivity(intent);
            return true;
        }
    }

}
