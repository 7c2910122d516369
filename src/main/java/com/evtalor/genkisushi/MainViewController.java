/*
 * Runs the menu screen: a WebView shows either the URL passed as "goto" or the account's default
 * menu page, with buttons for settings and the cart. Its WebViewClient routes taps: item links
 * open ItemViewController, a "nav=settings" link opens SettingsViewController, and links to either
 * of two external hosts go to an outside viewer. All others are dropped. onCreate also runs
 * setCart on a worker thread to redraw the cart icon, and sends the Firebase instance token to the
 * register endpoint on another thread. onResume reloads the default menu when the stored session
 * is missing from the page URL.
 */
package com.evtalor.genkisushi;

import android.annotation.SuppressLint;
import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainViewController extends AppCompatActivity {
	
	Context context;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// getSupportActionBar returns null when the theme has no action bar; the catch lets
			// onCreate continue.
			this.getSupportActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.activity_main_view_controller);
		
		// The status bar color is set only on API 21 and later, where setStatusBarColor exists;
		// R.string.color must parse or onCreate throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor(this.getResources().getString(R.string.color)));
		}
		
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/custom-font.ttf");
		
		//settings button
		ImageButton iBtnClick = findViewById(R.id.menuToProfile);
		iBtnClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goToProfile = new Intent(getBaseContext(), SettingsViewController.class);
				
				//intent
				startActivity(goToProfile);
			}
		});
		
		ImageView banner = findViewById(R.id.imageView);
		banner.setBackgroundColor(Color.parseColor(this.getResources().getString(R.string.color)));
		
		//cart button
		ImageButton cart = findViewById(R.id.menuToCart);
		// Sends op 1 and no "back", unlike the item screen, which sends op 2 with its page URL.
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//INTENT
				Intent goToCart = new Intent(getBaseContext(), CartViewController.class);
				
				//add in op
				goToCart.putExtra("op", 1);
				
				startActivity(goToCart);
			}
		});
		
		//grab session id
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Falls back to "insert" when no session is stored, and that text goes into every URL
		// built here.
		String session_id = prefs.getString("sess", "insert");
		
		//grab the right URL
		String url = "";
		
		//check from bundle
		Bundle extras = this.getIntent().getExtras();
		
		if(extras != null) {
			// The default turns a missing or null "goto" into "", so the isEmpty check below
			// cannot throw.
			url = extras.getString("goto", "");
		}
		
		//if none, set default menu link
		if(url.isEmpty()) {
			
			String thisAcct = this.getResources().getString(R.string.thisAcct);
			String baseURL = this.getResources().getString(R.string.baseURL);
			String v = this.getResources().getString(R.string.v);
			
			//set update
			url = baseURL + thisAcct + "/menu/?v=" + v + "&session=" + session_id + "&device=android";
		}
		
		//webview
		WebView menuWebView = findViewById(R.id.menuWebView);
		menuWebView.getSettings().setJavaScriptEnabled(true);
		menuWebView.getSettings().setDomStorageEnabled(true);
		menuWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String s) {
				//if it's a proper url
				if (s != null && s.contains("/item")) {
					//INTENT
					Intent goToItem = new Intent(getBaseContext(), ItemViewController.class);
					
					//add in url
					goToItem.putExtra("goto", s);
					
					//intent
					startActivity(goToItem);
				}
				else if(s != null && s.contains("nav=settings")) {
					Intent goToSettings = new Intent(getBaseContext(), SettingsViewController.class);
					
					//intent
					startActivity(goToSettings);
				}
				else if(s != null && s.contains("postmates.com")) {
					// ACTION_VIEW hands the URL to whichever app on the device handles it, started
					// from the WebView's context.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(s));
					view.getContext().startActivity(intent);
				}
				else if(s != null && s.contains("doordash.com")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(s));
					view.getContext().startActivity(intent);
				}
				
				// True for every URL keeps the WebView on the current menu page, whether or not a
				// screen was started.
				return true;
			}
		});
		menuWebView.loadUrl(url);
		
		Thread workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				setCart();
			}
		});
		// setCart blocks on network I/O, so it must not run on the main thread.
		workerThread.start();
		
		//set device token
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						final String newToken = instanceIdResult.getToken();
						
						//get prefs
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						String session_id = prefs.getString("sess", "insert");
						
						String thisAcct = getResources().getString(R.string.thisAcct);
						String baseURL = getResources().getString(R.string.baseURL);
						String v = getResources().getString(R.string.v);
						
						HttpClient httpclient;
						HttpPost req;
						
						//set update
						req = new HttpPost(baseURL + thisAcct + "/register/?v=" + v + "&device=android&op=1&session=" + session_id);
						
						httpclient = new DefaultHttpClient();
						
						//post
						final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("deviceToken", newToken));
						
						// onSuccess runs on the main thread, so the blocking POST gets a thread of
						// its own.
						Thread workerThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									req.setEntity(new UrlEncodedFormEntity(nameValuePairs));
									
									//set up client connection
									HttpResponse response = httpclient.execute(req);
									HttpEntity entity = response.getEntity();
									String thePage = EntityUtils.toString(entity);
									// Reads the body fully, then shuts the client down to release
									// its connections; errors only print a stack trace.
									httpclient.getConnectionManager().shutdown();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						workerThread.start();
					}
				});
	}
	
	/**
	 * Works like setCartItem on the item screen but updates the menu's cart button. It must run
	 * off the main thread, and any failure leaves the icon as it was.
	 */
	public void setCart() {
		
		//set update to cart
		HttpGet req;
		String url;
		
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String session_id = prefs.getString("sess", "insert");
			
			String thisAcct = this.getResources().getString(R.string.thisAcct);
			String baseURL = this.getResources().getString(R.string.baseURL);
			String v = this.getResources().getString(R.string.v);
			
			//set update
			url = baseURL + thisAcct + "/json/item/?v=" + v + "&session=" + session_id + "&device=android";
			
			HttpClient httpClient = new DefaultHttpClient();
			
			//set url
			req = new HttpGet();
			req.setURI(new URI(url));
			
			//set up client connection
			HttpResponse response = httpClient.execute(req);
			String thePage = EntityUtils.toString(response.getEntity());
			httpClient.getConnectionManager().shutdown();
			JSONObject jsonResult = new JSONObject(thePage);
			
			final ImageButton btnClick = findViewById(R.id.menuToCart);
			
			//num in cart
			final int numItems = Integer.parseInt(jsonResult.getString("numberOfItemsInCart"));
			
			// Views may change only on the main thread, so the image swap is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Zero and negative counts keep the current image; 1 to 9 pick cart1 to cart9,
					// and any larger count uses cart10, so 15 items shows cart10.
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
	
	//menu key navigation
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key starts MainViewController, this same screen, rather than opening an options
		// menu; other keys fall through.
		if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			Intent goToMenu = new Intent(this, MainViewController.class);
			
			startActivity(goToMenu);
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//grab session id
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String session_id = prefs.getString("sess", "insert");
		
		WebView menuWebView = findViewById(R.id.menuWebView);
		
		// When the stored session text is missing from the loaded URL, the default menu for the
		// current session replaces the page, including one passed as "goto".
		if(!menuWebView.getUrl().contains(session_id)) {
			String thisAcct = this.getResources().getString(R.string.thisAcct);
			String baseURL = this.getResources().getString(R.string.baseURL);
			String v = this.getResources().getString(R.string.v);
			
			Map<String, String> queryParm = getQueryMap(menuWebView.getUrl());
			
			//set update
			String url = baseURL + thisAcct + "/menu/?v=" + v + "&session=" + session_id + "&device=android";
			menuWebView.loadUrl(url);
		}
	}
	
	/**
	 * Example: "host/menu/?v=3&iid=12" gives {v=3, iid=12}. Text after a second '?' is ignored, a
	 * repeated name keeps its last value, and a pair without '=' gets an empty value.
	 */
	public static Map<String, String> getQueryMap(String query)
	{
		if (query.contains("?")) {
			// The -1 limit keeps a trailing empty piece, so "host?" gives an empty query instead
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
	
	/**
	 * Writes id under "reg" only while the stored value is still the "insert" fallback, so a first
	 * stored id is not replaced by later calls.
	 */
	private void storeRegistrationId(String id) {
		//get prefs
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String registrationId = prefs.getString("reg", "insert");
		
		//only run if we don't have one
		if(registrationId.equals("insert")) {
			//we don't know who this is, assign new user id
			UUID uniqueKey = UUID.randomUUID();
			String uuid = uniqueKey.toString();
			
			//retrieve a reference to an instance of SharedPreferences
			SharedPreferences.Editor editor = prefs.edit();
			
			//write to SharedPreferences
			editor.putString("reg", id);
			
			//commit
			editor.commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * POSTs the stored "reg" value as deviceToken to the register endpoint and blocks until the
	 * response arrives, so it must not run on the main thread.
	 */
	private void sendRegistrationIdToBackend() {
		//set up prefs
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String registrationId = prefs.getString("reg", "insert");
		String session_id = prefs.getString("sess", "insert");
		
		String thisAcct = this.getResources().getString(R.string.thisAcct);
		String baseURL = this.getResources().getString(R.string.baseURL);
		String v = this.getResources().getString(R.string.v);
		
		//set http client
		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		
		// Only https on port 443 is registered with this client, so a baseURL using plain http
		// fails in execute and lands in the catch.
		registry.register(new Scheme("https", socketFactory, 443));
		
		BasicHttpParams params = new BasicHttpParams();
		SingleClientConnManager manager = new SingleClientConnManager(params, registry);
		
		final HttpClient httpclient = new DefaultHttpClient(manager, params);
		
		// Create the Post Header
		final HttpPost httppost = new HttpPost(baseURL + thisAcct + "/register/?v=" + v + "&device=android&op=1&session=" + session_id);
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("deviceToken", registrationId));
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
}
