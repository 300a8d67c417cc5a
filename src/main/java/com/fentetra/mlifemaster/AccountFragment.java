/*
 * Builds a WebView in code, with no layout, and loads the page named by the "web_url" string
 * argument. MissionFragment reuses it unchanged.
 */
package com.fentetra.mlifemaster;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the page of the "web_url" argument in a WebView.
 */
public class AccountFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // A plain WebViewClient keeps taps on links inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments.
        webView.loadUrl(requireArguments().getString("web_url"));
        return webView;
    }
}
