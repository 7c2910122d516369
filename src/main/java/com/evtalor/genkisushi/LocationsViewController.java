/*
 * Lists locations by loading the account's selector page in a WebView, with a URL built from
 * string resources and the stored session. Tapping a link whose URL contains "/selectlocation"
 * opens LocationViewController with that URL as "goto", and passes on the "from" extra this screen
 * received. Other links load inside the WebView as usual, and the back button finishes.
 */
package com.evtalor.genkisushi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class LocationsViewController extends AppCompatActivity {
    
    /**
     * Forwarded unchanged to LocationViewController, where "settings" sends the intro link to the
     * menu screen.
     */
    String from;
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = this.getIntent().getExtras();
        from = "";
        
        if(extras != null) {
            from = extras.getString("from");
        }
        
        try {
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        setContentView(R.layout.activity_locations_view_controller);
        
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/custom-font.ttf");
        
        //back button
        Button btnClick = findViewById(R.id.back);
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnClick.setTypeface(tf);
        
        //grab session id
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to "insert" when no session is stored, and that text is then sent as the
        // session parameter.
        String session_id = prefs.getString("sess", "insert");
        
        String thisAcct = this.getResources().getString(R.string.thisAcct);
        String baseURL = this.getResources().getString(R.string.baseURL);
        String v = this.getResources().getString(R.string.v);
        
        String url = baseURL + thisAcct + "/selector/?v=" + v + "&session=" + session_id + "&device=android";
        
        //webview
        WebView profileWebView = findViewById(R.id.profileWebView);
        profileWebView.getSettings().setJavaScriptEnabled(true);
        profileWebView.getSettings().setDomStorageEnabled(true);
        profileWebView.setBackgroundColor(Color.TRANSPARENT);
        profileWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                //if it's a proper url
                if (s != null && s.contains("/selectlocation")) {
                    //INTENT
                    Intent goToLocation = new Intent(getBaseContext(), LocationViewController.class);
                    
                    //add in url
                    goToLocation.putExtra("goto", s);
                    goToLocation.putExtra("from", from);
                    
                    //intent
                    startActivity(goToLocation);
                    
                    // True stops the WebView loading the selection page itself, since
                    // LocationViewController shows it.
                    return true;
                }
                
                // False lets every other URL load in place inside this WebView.
                return false;
            }
        });
        profileWebView.loadUrl(url);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
