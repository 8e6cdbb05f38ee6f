/*
 * Shows the page whose address is in the INTENT_URL extra, under a title from the extra_title
 * extra. Both are read from the starting intent, so the caller must put them under these exact
 * keys.
 */
package com.fenranix.auth.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenranix.auth.R;

/**
 * A web page of the SDK (terms, forgotten password) with its title and a back button.
 */
public class MemberArticleActivity extends BaseActivity {
    /**
     * A missing title extra gives null, and the title view is then left empty.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_member_article);
        ((TextView) findViewById(R.id.article_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.article_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole screen at once; the web page's own history is not walked back.
                finish();
            }
        });
        WebView webView = findViewById(R.id.article_webview);
        // Links stay in this page instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript stays off, which is WebView's default, because the settings are never
        // changed.
        webView.loadUrl(getIntent().getStringExtra(INTENT_URL));
    }
}
