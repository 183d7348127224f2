/*
 * Shows a web page inside a WebView with JavaScript turned on. The address comes from the "Url"
 * intent extra on first creation, or from the saved bundle when the activity is recreated.
 * onSaveInstanceState writes it back under the same key, so rotation reloads the same page.
 * legalUrl builds one such address from HttpRequestHelper.server() plus a fixed path, and the
 * toolbar's navigation button is handed to ClickHandler with code 4.
 */
package com.obteza.colix;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obteza.sqytrace.R;

import unnamed.ClickHandler;
import unnamed.HttpRequestHelper;

public class Control_Legal extends MyActivity {
    public static final int DEFAULT_RESULT = Activity.RESULT_CANCELED;

    public String url;

    /**
     * The legal page of the app's server (setting "config_server", by default the server of the
     * user's base).
     */
    public static String legalUrl() {
        return HttpRequestHelper.server() + "/my_accueil.php?aff0=legal";
    }

    @Override
    public final void initToolbar() {
        toolbar.setNavigationOnClickListener(new ClickHandler(Control_Legal.this, 4));
    }

    @Override
    public final int getNavigationIcon() {
        return R.mipmap.ic_chevron_left_white_48dp;
    }

    @Override
    public final void restoreState(final Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Reads the same "Url" key that onSaveInstanceState writes.
        url = savedInstanceState.getString("Url");
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.control_legal);

        super.onCreate(savedInstanceState);

        applyToolbarTitle();

        // A fresh start takes the address from the launching intent; a recreation takes it from
        // the saved bundle instead.
        if (savedInstanceState == null) {
            final Bundle extras = this.getIntent().getExtras();

            if (extras != null) {
                // With no extras, url keeps whatever value it already holds.
                url = extras.getString("Url");
            }
        } else {
            restoreState(savedInstanceState);
        }

        final WebView myWebView = findViewById(R.id.webview);
        final WebSettings webSettings = myWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Loads whichever address the branch above produced.
        myWebView.loadUrl(url);
    }

    @Override
    public final void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        restoreState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Saved before super so the key is in the bundle that restoreState later reads.
        outState.putString("Url", url);

        super.onSaveInstanceState(outState);
    }
}
