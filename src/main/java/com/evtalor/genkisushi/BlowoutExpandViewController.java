/*
 * Shows one web page full screen in a WebView with JavaScript and DOM storage on, taking its URL
 * from the "goto" extra, and closes itself as soon as the page follows a link containing "/pop";
 * every other link loads in the same view.
 */
package com.evtalor.genkisushi;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The game page passed in "goto", full screen; a link containing "/pop" closes it.
 */
public class BlowoutExpandViewController extends AppCompatActivity {

    /**
     * Stays null when the intent has no extras or no "goto" entry.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.getSupportActionBar().hide();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.activity_blowout_expand_view_controller);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("goto");
        }

        WebView gameView = findViewById(R.id.webView);

        gameView.getSettings().setJavaScriptEnabled(true);
        gameView.getSettings().setDomStorageEnabled(true);

        gameView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The blowout screen reloads its game page when it comes back.
                if (url != null && url.contains("/pop")){

                    // Returning true keeps the WebView from loading the "/pop" URL itself, and
                    // finish() hands control back to the activity beneath this one.
                    finish();
                    return true;

                }

                return false;

            }

        });

        gameView.loadUrl(url);

    }

}
