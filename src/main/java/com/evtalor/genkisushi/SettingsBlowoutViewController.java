/*
 * Shows the web page passed in the "goto" extra, with the status bar and an image view tinted in
 * the app colour, and turns link clicks into screen changes by URL substring. "/menu" opens the
 * cart with op=1, "op=startgame" passes the full URL to the game screen, "/unwind" restarts the
 * main screen, "/pop" closes this one and "/dismiss" opens the intro screen. Leaderboard, redeem
 * and "/game" links load in place, and all others are swallowed. The blowoutToSettings button
 * closes the screen, and onResume reloads game pages.
 */
package com.evtalor.genkisushi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsBlowoutViewController extends AppCompatActivity {

    int trackKeyboard = 0;
    /**
     * Starts as "" and becomes the "goto" extra when extras exist; Bundle.getString gives null if
     * that key is absent.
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

        setContentView(R.layout.activity_settings_blowout_view_controller);

        // setStatusBarColor exists from API 21; clearing the translucent flag and adding the
        // system-bar-background flag lets the colour show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // R.string.color must be a colour string that Color.parseColor accepts, such as
            // "#RRGGBB", or this throws IllegalArgumentException.
            window.setStatusBarColor(Color.parseColor(getResources().getString(R.string.color)));
        }

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");

        ImageView localBgView = findViewById(R.id.imageView);
        localBgView.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color)));

        Bundle bundle = getIntent().getExtras();
        url = "";
        if (bundle != null) {
            url = bundle.getString("goto");
        }

        final Button blowoutToSettings = findViewById(R.id.blowoutToSettings);
        blowoutToSettings.setTypeface(custom_font);
        blowoutToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        TextView textView = findViewById(R.id.textView);
        textView.setTypeface(custom_font);

        WebView profileWebView = findViewById(R.id.profileWebView);

        profileWebView.getSettings().setJavaScriptEnabled(true);
        profileWebView.getSettings().setDomStorageEnabled(true);
        profileWebView.setBackgroundColor(Color.TRANSPARENT);

        profileWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Blocked by default; only the last branch lets the WebView load the link itself.
                boolean overrideLoading = true;

                // Branches are tested in order, so the first match wins: a URL with both "/menu"
                // and "op=startgame" opens the cart, not the game.
                if (url != null && url.contains("/menu")){

                    Intent intent = new Intent(getBaseContext(), CartViewController.class);
                    intent.putExtra("op",1);
                    startActivity(intent);

                }

                else if (url != null && url.contains("op=startgame")){

                    // game start: hand the full url to the game screen

                    Intent intent = new Intent(getBaseContext(), BlowoutExpandViewController.class);
                    intent.putExtra("goto",url);
                    startActivity(intent);

                }

                else if (url != null && url.contains("/unwind")){

                    Intent intent = new Intent(getBaseContext(), MainViewController.class);
                    // Clearing the task leaves the main screen as the only activity, unlike the
                    // MENU key below, which stacks it on top of this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }

                else if (url != null && url.contains("/pop")){

                    finish();

                }

                else if (url != null && url.contains("/dismiss")){

                    Intent intent = new Intent(getBaseContext(), IntroViewController.class);
                    startActivity(intent);

                }

                else if (url != null && (url.contains("show=leaderboard") || url.contains("show=redeem") || url.contains("/game"))){

                    overrideLoading = false;

                }

                return overrideLoading;

            }

        });

        //  load the profileView

        profileWebView.loadUrl(url);

    }

    @Override
    protected void onResume() {

        super.onResume();

        WebView profileWebView = findViewById(R.id.profileWebView);

        // getUrl() is null before any page has loaded, hence the check.
        String currentUrl = profileWebView.getUrl();
        // "game" also matches "/game" and "op=startgame", so any such page reloads each time the
        // screen returns to the foreground.
        if (currentUrl != null && currentUrl.contains("game")){

            profileWebView.reload();

        }

    }

    /**
     * MENU opens the main screen above this one; every other key keeps default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {

            Intent intent= new Intent(this,MainViewController.class);
            startActivity(intent);

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        return true;

    }

}
