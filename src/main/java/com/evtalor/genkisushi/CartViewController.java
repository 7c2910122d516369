/*
 * Shows the cart web page for the stored session under a banner and header drawn in the app's
 * colour and font. The "op" and "back" extras are read once in onCreate, and only the back button
 * uses them: it starts a fresh menu or item screen and finishes this one. Cart links load inside
 * the WebView. Any link containing "/menu" starts the menu screen with that URL and leaves the
 * cart open beneath it.
 */
package com.evtalor.genkisushi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the cart page. "op" 2 means it was opened from an item page, whose URL is in "back";
 * otherwise it was opened from the menu.
 */
public class CartViewController extends AppCompatActivity {
    
    String back;
    /**
     * Defaults to 0 when the extra is absent, so any value but 2 leads back to the menu.
     */
    int op;
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // getSupportActionBar() returns null under a theme without an action bar, and the
            // catch keeps that from stopping onCreate.
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        setContentView(R.layout.activity_cart_view_controller);
        
        // setStatusBarColor exists only from Lollipop on. R.string.color must be a string
        // Color.parseColor accepts, such as "#RRGGBB", or the call throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(this.getResources().getString(R.string.color)));
        }
        
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/custom-font.ttf");
        
        ImageView banner = findViewById(R.id.imageView);
        banner.setBackgroundColor(Color.parseColor(this.getResources().getString(R.string.color)));
        
        //check from bundle
        Bundle extras = this.getIntent().getExtras();
        
        if(extras != null) {
            op = extras.getInt("op");
            back = extras.getString("back");
        }
        
        //back button: reopen the screen the cart came from, so it fetches the cart count anew
        Button btnClick = findViewById(R.id.back);
        btnClick.setTypeface(tf);
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goBack;
                
                // The item screen gets back the URL it was showing, so it loads that same item
                // page again.
                if(op == 2) {
                    goBack = new Intent(getBaseContext(), ItemViewController.class);
                    goBack.putExtra("goto", back);
                } else {
                    goBack = new Intent(getBaseContext(), MainViewController.class);
                }
                
                startActivity(goBack);
                // Finishing the cart means back from the newly started screen does not return to
                // it.
                finish();
            }
        });
        
        //header
        TextView header = findViewById(R.id.textView);
        header.setTypeface(tf);
        
        //grab session id
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to "insert" when no session has been stored yet, and that word is then sent
        // as the session.
        String session_id = prefs.getString("sess", "insert");
        
        String thisAcct = this.getResources().getString(R.string.thisAcct);
        String baseURL = this.getResources().getString(R.string.baseURL);
        String v = this.getResources().getString(R.string.v);
        
        // For example, baseURL "B/", thisAcct "acct", v "3" and session "s1" give
        // "B/acct/cart/?v=3&session=s1&device=android".
        String url = baseURL + thisAcct + "/cart/?v=" + v + "&session=" + session_id + "&device=android";
        
        //webview
        WebView cartWebView = findViewById(R.id.cartWebView);
        cartWebView.getSettings().setJavaScriptEnabled(true);
        cartWebView.getSettings().setDomStorageEnabled(true);
        // Links containing "/menu" open the menu; the cart page's own steps load in place.
        cartWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                if (s != null && s.contains("/menu")) {
                    Intent goToMenu = new Intent(getBaseContext(), MainViewController.class);
                    goToMenu.putExtra("goto", s);
                    startActivity(goToMenu);
                    
                    // Returning true cancels this load in the WebView, while false lets the
                    // WebView follow the link itself.
                    return true;
                }
                
                return false;
            }
        });
        cartWebView.loadUrl(url);
    }
}
