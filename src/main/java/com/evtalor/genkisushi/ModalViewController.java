/*
 * Shows the page named by the "goto" extra in a WebView and closes when the page navigates to a
 * URL containing "/dismiss". If that URL also contains "reset", the caller gets RESULT_OK with
 * extra op=reset. Every other link click is swallowed, so the page cannot navigate away.
 */
package com.evtalor.genkisushi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class ModalViewController extends AppCompatActivity {

    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar() returns null when the theme has no action bar; the catch logs the
        // resulting exception instead of letting it end the activity.
        try {
            this.getSupportActionBar().hide();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.activity_modal_view_controller);

        Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("goto");
        }

        WebView modalWebView = findViewById(R.id.webView);

        modalWebView.getSettings().setJavaScriptEnabled(true);
        modalWebView.getSettings().setDomStorageEnabled(true);
        modalWebView.setBackgroundColor(Color.TRANSPARENT);

        modalWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url != null && url.contains("/dismiss")){

                    if (url != null && url.contains("reset")){

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("op","reset");
                        // The result must be set before finish() for the caller to receive it.
                        setResult(RESULT_OK,returnIntent);

                    }

                    finish();

                }


                // Returning true for every URL keeps the WebView on the page it first loaded.
                return true;

            }

        });

        modalWebView.loadUrl(url);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);

    }

    public boolean onCreateOptionsMenu(Menu menu) {

        return true;

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        return true;

    }

}
