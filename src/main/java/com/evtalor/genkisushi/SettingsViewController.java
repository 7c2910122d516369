/*
 * Settings screen that loads a web page built from string resources and the session id kept in
 * default shared preferences under "sess", then routes link clicks by URL substring. "/location"
 * opens the location picker marked from=settings, and "/blowout" opens the blowout screen with
 * that URL. "/session/set/" stores the link's session parameter and reloads, "/session/refresh/"
 * stores a random UUID and reloads, and links to the ordering host go to an outside app.
 * getQueryMap splits a URL's query into name/value pairs for the session-set branch.
 */
package com.evtalor.genkisushi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SettingsViewController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.getSupportActionBar().hide();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.activity_settings_view_controller);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(getResources().getString(R.string.color)));
        }

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");

        TextView pagetitle = findViewById(R.id.textView);
        pagetitle.setTypeface(custom_font);

        ImageView localBgView = findViewById(R.id.imageView);

        localBgView.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color)));

        // Restarts the main screen as a new task, clearing every activity below it.
        ImageButton profileToMenu = findViewById(R.id.profileToMenu);
        profileToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), MainViewController.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "insert" is the session sent until a session link stores one.
        String session = preferences.getString("sess", "insert");
        String account = getResources().getString(R.string.thisAcct);
        // Built as baseURL + account + "/settings/?v=" + version + "&session=" + session + fixed
        // flags; the two reload branches below rebuild the same shape with a new session.
        final String url = getResources().getString(R.string.baseURL) + account + "/settings/?v=" + getResources().getString(R.string.v) + "&session=" + session + "&device=android&game=enabled&rewards=enabled&opts=u";

        WebView profileWebView = findViewById(R.id.profileWebView);

        profileWebView.getSettings().setJavaScriptEnabled(true);
        profileWebView.getSettings().setDomStorageEnabled(true);

        profileWebView.setBackgroundColor(Color.TRANSPARENT);

        profileWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The first matching substring wins, so a URL containing both "/location" and
                // "/blowout" opens the location screen.
                if (url != null && url.contains("/location")) {

                    Intent intent = new Intent(getBaseContext(), LocationsViewController.class);
                    intent.putExtra("from", "settings");
                    startActivity(intent);

                } else if (url != null && url.contains("/blowout")) {

                    Intent intent = new Intent(getBaseContext(), SettingsBlowoutViewController.class);
                    intent.putExtra("goto", url);
                    startActivity(intent);

                } else if (url != null && url.contains("/session/set/")) {

                    // Parsed from the full URL: ".../session/set/?session=abc&x=1" gives
                    // {session=abc, x=1}. With no session parameter the value is null, and the
                    // rebuilt URL carries "session=null".
                    Map<String, String> parameters = getQueryMap(url);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("sess", parameters.get("session"));
                    // commit() writes synchronously, so the new session is stored before the page
                    // reloads with it.
                    editor.commit();

                    String account = getResources().getString(R.string.thisAcct);
                    String thisUrl = getResources().getString(R.string.baseURL) + account + "/settings/?v=" + getResources().getString(R.string.v) + "&session=" + parameters.get("session") + "&device=android&game=enabled&rewards=enabled&opts=u";
                    WebView profileView = findViewById(R.id.profileWebView);

                    //  load the profileView
                    profileView.loadUrl(thisUrl);

                } else if (url != null && url.contains("/session/refresh/")) {

                    // A fresh random UUID replaces the stored session, so the reloaded page sees a
                    // new session id.
                    String tempSess = UUID.randomUUID().toString();

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("sess", tempSess);
                    editor.commit();

                    String account = getResources().getString(R.string.thisAcct);
                    String thisUrl = getResources().getString(R.string.baseURL) + account + "/settings/?v=" + getResources().getString(R.string.v) + "&session=" + tempSess + "&device=android&game=enabled&rewards=enabled&opts=u";
                    WebView profileView = findViewById(R.id.profileWebView);

                    //  load the profileView
                    profileView.loadUrl(thisUrl);

                } else if (url != null && url.contains("ordering-host.example")) {

                    // ACTION_VIEW hands the link to whichever app handles it, outside this
                    // WebView.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(myIntent);

                }

                // Always true: the WebView never follows a link itself, and only the loadUrl calls
                // in this class change its page.
                return true;

            }

        });

        //  load the profileView
        profileWebView.loadUrl(url);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same fresh-task restart as the profileToMenu button.
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            Intent intent = new Intent(getBaseContext(), MainViewController.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Parses "a=1&b=2" pairs into a map. A pair without "=" gets an empty value. A value that
     * holds another "=" keeps only the part before it.
     */
    public static Map<String, String> getQueryMap(String query) {

        String[] params = {};

        if (query.contains("?")){

            // With limit -1 an empty tail survives, so "x?" gives params {""} and the map {""=""}.
            // Only the text between the first and second "?" is used, so "x?a=1?b=2" yields just
            // {a=1}.
            String[] queryPieces = query.split("\\?", -1);
            params = queryPieces[1].split("&");

        }

        else {

            // Without "?" the whole input is treated as the query, so "a=1&b" gives {a=1, b=""}.
            params = query.split("&");

        }

        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            // split("=") drops trailing empties, so "a=" still gives name "a", while the limit -1
            // split gives its value "". A leading "=", as in "=5", gives the empty name.
            String name = param.split("=")[0];
            String value = param.contains("=") ? param.split("=", -1)[1] : "";
            // A repeated name keeps its last value: "a=1&a=2" gives {a=2}.
            map.put(name, value);
        }
        return map;

    }

    /**
     * Adds no items, so the options menu has no entries.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        return true;

    }

}
