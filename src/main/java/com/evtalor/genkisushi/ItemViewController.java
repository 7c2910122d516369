/*
 * Shows one item page in a full-screen WebView and keeps the cart icon in step with the server.
 * onCreate loads the URL passed in the "goto" extra and wires the back button to finish. It wires
 * the cart button to open CartViewController with that URL, and starts a thread that runs
 * setCartItem. setCartItem fetches the cart count as JSON off the main thread and posts the icon
 * change back through runOnUiThread. onResume rebuilds the item URL with the stored session
 * whenever the loaded page lacks it, using getQueryMap to carry over the iid parameter, and menu
 * links are handed back to MainViewController.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ItemViewController extends AppCompatActivity {
    
    /**
     * Address of the current item page: set from "goto" in onCreate, replaced in onResume, and
     * read by the cart listener at click time, so the cart screen always gets the latest value.
     */
    String url;
    int trackKeyboard = 0;
    
    @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch keeps
            // that from stopping onCreate.
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Must come before every findViewById call below, which would otherwise return null.
        setContentView(R.layout.activity_item_view_controller);
        
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            
            // The translucent flag has to be cleared and the bar-background flag set, or the color
            // set next is not drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // R.string.color must be a value Color.parseColor accepts, such as "#RRGGBB"; anything
            // else throws IllegalArgumentException and onCreate fails.
            window.setStatusBarColor(Color.parseColor(this.getResources().getString(R.string.color)));
        }
        
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/custom-font.ttf");
        
        ImageView banner = findViewById(R.id.imageView);
        banner.setBackgroundColor(Color.parseColor(this.getResources().getString(R.string.color)));
        
        //check from bundle, set the passed url
        Bundle extras = this.getIntent().getExtras();
        
        // A launch with no extras leaves this empty; extras without "goto" make getString return
        // null, so url becomes null.
        url = "";
        
        if(extras != null) {
            url = extras.getString("goto");
        }
        
        //back button
        Button btnClick = findViewById(R.id.itemToMenu);
        btnClick.setTypeface(tf);
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        //header
        TextView header = findViewById(R.id.textView);
        header.setTypeface(tf);
        
        //cart image button
        ImageButton iBtnClick = findViewById(R.id.itemToCart);
        iBtnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //INTENT
                Intent goToCart = new Intent(getBaseContext(), CartViewController.class);
                
                //add in url
                goToCart.putExtra("back", url);
                // Sends op 2 together with "back"; MainViewController's cart button sends op 1 and
                // no "back".
                goToCart.putExtra("op", 2);
                
                startActivity(goToCart);
            }
        });
        
        //webview
        WebView itemWebView = findViewById(R.id.itemWebView);
        itemWebView.getSettings().setJavaScriptEnabled(true);
        itemWebView.getSettings().setDomStorageEnabled(true);
        // The client returns true for every link, so the WebView never navigates by itself: a URL
        // containing "/menu" opens MainViewController with it as "goto", and any other link is
        // dropped.
        itemWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                //if it's a proper url
                if (s != null && s.contains("/menu")) {
                    //INTENT
                    Intent goBackToMenu = new Intent(getBaseContext(), MainViewController.class);
                    
                    //add in url
                    goBackToMenu.putExtra("goto", s);
                    
                    //intent
                    startActivity(goBackToMenu);
                }
                
                return true;
            }
        });
        itemWebView.loadUrl(url);
        
        // setCartItem blocks on network I/O, which Android does not allow on the main thread, so
        // it gets its own thread.
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                setCartItem();
            }
        });
        workerThread.start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        //grab session id
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String session_id = prefs.getString("sess", "insert");
        
        WebView itemWebView = findViewById(R.id.itemWebView);
        
        // The page is rebuilt only when the stored session text no longer appears in the loaded
        // URL.
        if(!itemWebView.getUrl().contains(session_id)) {
            String thisAcct = this.getResources().getString(R.string.thisAcct);
            String baseURL = this.getResources().getString(R.string.baseURL);
            String v = this.getResources().getString(R.string.v);
            
            //check uri for iid
            Map<String, String> queryParm = getQueryMap(itemWebView.getUrl());
            // iid is the only value kept from the old URL; when it is absent, get returns null and
            // the new URL ends in "iid=null".
            String iid = queryParm.get("iid");
            
            url = baseURL + thisAcct + "/item/?v=" + v + "&session=" + session_id + "&device=android&iid=" + iid;
            itemWebView.loadUrl(url);
        }
    }
    
    /**
     * Must run off the main thread: it GETs the account's json/item endpoint, reads
     * numberOfItemsInCart and swaps the cart button image on the UI thread. Any failure in the
     * request, JSON or number parsing is swallowed and leaves the icon unchanged.
     */
    public void setCartItem() {
        
        //set update to cart
        HttpClient httpclient;
        
        HttpGet req;
        // This local hides the field, so the JSON address never replaces the page URL.
        String url;
        
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String session_id = prefs.getString("sess", "insert");
            
            String thisAcct = this.getResources().getString(R.string.thisAcct);
            String baseURL = this.getResources().getString(R.string.baseURL);
            String v = this.getResources().getString(R.string.v);
            
            //set update
            url = baseURL + thisAcct + "/json/item/?v=" + v + "&session=" + session_id + "&device=android";
            
            httpclient = new DefaultHttpClient();
            
            //set url
            req = new HttpGet();
            req.setURI(new URI(url));
            
            //set up client connection
            HttpResponse response = httpclient.execute(req);
            HttpEntity entity = response.getEntity();
            String thePage = EntityUtils.toString(entity);
            // Releases the client's connections after the body is read; an exception earlier skips
            // it.
            httpclient.getConnectionManager().shutdown();
            JSONObject jsonResult = new JSONObject(thePage);
            
            // Looked up here but changed only inside runOnUiThread, because views may be modified
            // only on the main thread.
            final ImageButton btnClick = findViewById(R.id.itemToCart);
            
            //num in cart
            final int numItems = Integer.parseInt(jsonResult.getString("numberOfItemsInCart"));
            
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Zero and negative counts keep the current image; 1 to 9 choose cart1 to
                    // cart9, and every count above 9 shares cart10, so 12 items shows cart10.
                    if(numItems != 0) {
                        if (numItems == 1) {
                            btnClick.setImageResource(R.drawable.cart1);
                        } else if (numItems == 2) {
                            btnClick.setImageResource(R.drawable.cart2);
                        } else if (numItems == 3) {
                            btnClick.setImageResource(R.drawable.cart3);
                        } else if (numItems == 4) {
                            btnClick.setImageResource(R.drawable.cart4);
                        } else if (numItems == 5) {
                            btnClick.setImageResource(R.drawable.cart5);
                        } else if (numItems == 6) {
                            btnClick.setImageResource(R.drawable.cart6);
                        } else if (numItems == 7) {
                            btnClick.setImageResource(R.drawable.cart7);
                        } else if (numItems == 8) {
                            btnClick.setImageResource(R.drawable.cart8);
                        } else if (numItems == 9) {
                            btnClick.setImageResource(R.drawable.cart9);
                        } else if (numItems > 9) {
                            btnClick.setImageResource(R.drawable.cart10);
                        }
                    }
                }
            });
            
        } catch (Exception e) {
            //do nothing, we'll fail quietly
        }
    }
    
    /**
     * Splits a URL's query into name/value pairs. Example: "host/item/?v=3&iid=12" gives {v=3,
     * iid=12}. Only text between the first and second '?' is used. A repeated name keeps its last
     * value, and a value holding '=' is cut at it. A pair with no '=' gets an empty value.
     */
    public static Map<String, String> getQueryMap(String query)
    {
        if (query.contains("?")) {
            // The -1 limit keeps trailing empty pieces, so "host?" yields an empty query instead
            // of an out-of-range index.
            query = query.split("\\?", -1)[1];
        }
        
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        
        for (String param : params) {
            String name = param.split("=")[0];
            // The -1 limit lets "a=" give an empty value instead of an out-of-range index.
            String value = param.contains("=") ? param.split("=", -1)[1] : "";
            map.put(name, value);
        }
        
        return map;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so no menu entries appear.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Claims every selection without acting on it.
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key starts MainViewController instead of the default handling; every
        // other key falls through.
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            Intent goToMenu = new Intent(this, MainViewController.class);
            
            startActivity(goToMenu);
            
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
