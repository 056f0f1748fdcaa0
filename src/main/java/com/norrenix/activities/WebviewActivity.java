/*
 * Picks a page from the "action" extra and builds its URL, mostly under the API address. It shows
 * the page in a WebView created in code with JavaScript and DOM storage on. If no URL results, the
 * screen closes before any view is made. Back walks the page history first, and the WebView is
 * destroyed with the activity.
 */
package com.norrenix.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.CreditItem;

/**
 * A web page in the app. Extra "action" selects it: 1 privacy, 2 terms of use, 3 rates (pages under the API
 * address), 5 the card payment of an order (extra "order_id"), or else of the CreditItem in extra "item", 8 the page
 * given in extra "url" (the video identification call; camera and microphone are granted to it, and once it has
 * loaded the screen returns RESULT_OK).
 */
public class WebviewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 0 when the extra is missing; no case matches 0, so url stays null and the screen closes.
        final int action = getIntent().getIntExtra("action", 0);
        String url = null;
        switch (action) {
            case 1:
                getSupportActionBar().setTitle(R.string.view_privacy);
                url = App.getApp().getApiUrl() + getString(R.string.webview_privacy_page);
                break;
            case 2:
                getSupportActionBar().setTitle(R.string.pref_terms);
                url = App.getApp().getApiUrl() + getString(R.string.webview_terms_page);
                break;
            case 3:
                getSupportActionBar().setTitle(R.string.profile_rates_title);
                url = App.getApp().getApiUrl() + getString(R.string.webview_rates_page);
                break;
            case 5:
                CreditItem item = getIntent().getParcelableExtra("item");
                getSupportActionBar().setTitle(item != null ? item.label : getString(R.string.packet_card_payment));
                String orderId = getIntent().getStringExtra("order_id");
                // An order id takes precedence over the item and is percent-encoded, e.g. "A 1/2"
                // becomes "A%201%2F2".
                if (!TextUtils.isEmpty(orderId)) {
                    url = App.getApp().getApiUrl() + getString(R.string.webview_payment_page)
                            + "?order_id=" + Uri.encode(orderId);
                } else if (item != null) {
                    url = App.getApp().getApiUrl() + getString(R.string.webview_card_page)
                            + "?product=" + Uri.encode(item.sku);
                }
                break;
            case 8:
                getSupportActionBar().setTitle(R.string.appointment_activity_title);
                url = getIntent().getStringExtra("url");
                break;
        }
        // Nothing to show: close.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets media in the page start playing without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Set on every finished load, so any page that loads in this mode leaves RESULT_OK
                // as the result when the screen closes.
                if (action == 8) {
                    setResult(RESULT_OK);
                }
            }
        });
        // Only the action 8 page gets a WebChromeClient, and it grants every resource the page
        // requests without asking the user in the app.
        if (action == 8) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    request.grant(request.getResources());
                }
            });
        }
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // webView is null when the screen closed early for lack of a URL.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early; otherwise destroy releases the WebView before the
        // activity goes.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
