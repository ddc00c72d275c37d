/*
 * Loads one page from the intent extras into a WebView under the shared title bar; without extras
 * nothing is loaded.
 */
package com.quarevo.shiyan.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarevo.shiyan.R;

/**
 * Shows the page given by the "url" extra under the "title" extra.
 */
public class WebActivity extends BaseTitleActivity {

    private WebView webView;

    @Override
    protected int initLayout() {
        return R.layout.activity_web;
    }

    /**
     * The content actually shown: BaseTitleActivity ignores initLayout's value and inflates this
     * layout under the title.
     */
    @Override
    public int getContentViewResId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            setTitle(bundle.getString("title"));
            webView.loadUrl(bundle.getString("url"));
        }
    }
}
