/*
 * Shows one location page, whose URL arrives in the "goto" extra, in a transparent WebView under a
 * back button. The "from" extra, saved in onCreate and read when a link is tapped, decides where a
 * link containing "/intro" leads: MainViewController when it equals "settings",
 * IntroViewController otherwise. Either target starts as a fresh task that replaces the back
 * stack. Every other link is swallowed, so the page never navigates in place.
 */
package com.evtalor.genkisushi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class LocationViewController extends AppCompatActivity {
    
    String url;
    /**
     * Caller tag forwarded by LocationsViewController; only the value "settings" changes behavior
     * here.
     */
    String from;
    
    @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        setContentView(R.layout.activity_location_view_controller);
        
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/custom-font.ttf");
        
        //check from bundle, set the passed url
        Bundle extras = this.getIntent().getExtras();
        
        url = "";
        
        if(extras != null) {
            url = extras.getString("goto");
        }
        
        from = "";
        if(extras != null) {
            from = extras.getString("from");
        }
        
        //back button
        Button btnClick = findViewById(R.id.back);
        btnClick.setTypeface(tf);
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        //webview
        WebView profileWebView = findViewById(R.id.profileWebView);
        profileWebView.getSettings().setJavaScriptEnabled(true);
        profileWebView.getSettings().setDomStorageEnabled(true);
        // A transparent background lets the layout behind show through wherever the page draws
        // none.
        profileWebView.setBackgroundColor(Color.TRANSPARENT);
        profileWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                //if it's the intro
                if (s != null && s.contains("/intro")) {
                    //INTENT
                    Intent goBackToIntro;
    
                    //set intent
                    if(from.equals("settings")) {
                        goBackToIntro = new Intent(getBaseContext(), MainViewController.class);
                    } else {
                        goBackToIntro = new Intent(getBaseContext(), IntroViewController.class);
                    }
    
                    // NEW_TASK with CLEAR_TASK finishes every activity in the task before the
                    // target starts, so back cannot return to the location pages.
                    goBackToIntro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    
                    startActivity(goBackToIntro);
                }
                
                // True for every URL means the WebView never loads a link itself; non-intro links
                // do nothing.
                return true;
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
        // Leaves every key to the default handling, unlike the menu-key shortcut on the item and
        // menu screens.
        return super.onKeyDown(keyCode, event);
    }
}
