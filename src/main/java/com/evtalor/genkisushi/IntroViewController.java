/*
 * Shows the screen where a user confirms a restaurant location and chooses pickup or delivery
 * before ordering. On creation it reads or creates a session id in the default shared preferences
 * and takes coordinates from the launching intent or a GPS fix. It then loads locations on a
 * worker thread, which fills one of two layouts on the UI thread and starts the map, and then
 * loads the config that fills the view stub with order-type controls. The fields for the location
 * id, coordinates, name, extra stores and chosen order type are written by those steps and read
 * later by the map callback and the start button. The start button sends the location id and order
 * type to the cart endpoint, and a dismiss value of 1 opens the main screen.
 */
package com.evtalor.genkisushi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the map callback through getMapAsync in both layout branches of setLocations, so
 * onMapReady runs after those branches have filled the location fields.
 */
public class IntroViewController extends FragmentActivity implements OnMapReadyCallback {
/**
 * optionDelivery is 0 for no choice, 1 for pickup and 2 for delivery. myLat and myLong stay 0 when
 * there are neither extras nor a GPS fix. placeAddress starts as "Search" and becomes the search
 * box hint. force is sent unchanged as a query parameter. Both maps are keyed by the map marker id
 * string.
 */
private Context mContext; private JSONArray multiLocations; private double myLat=0; private double myLong=0; private double restLat=0; private double restLong=0; private JSONObject jsonObjectLocations; private JSONObject jsonObjectOptions; private int optionDelivery=0; private int lid=0; private String force="false"; private String placeAddress = "Search"; private String restName = ""; Map<String, String> markersAddress = new HashMap<String, String>();Map<String, Integer> markersId = new HashMap<String, Integer>();
	/**
	 * Set from the config's "doordash" flag; when true, tapping delivery also opens the estimate
	 * modal.
	 */
	private boolean isDoordash = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext=this;

		//Set or generate a session
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The value "insert" marks that no session has been saved yet; every request below reads
		// this same key, so the id stays the same across launches.
		String session = (shared.getString("sess", "insert"));
	    if (session.equals("insert")){
	      session = UUID.randomUUID().toString();
	      SharedPreferences.Editor editor = shared.edit();
	          // commit writes synchronously, so the id is stored before the worker thread below
	          // reads it.
	          editor.putString("sess", session);
	          editor.commit();
	    }

		// Extras are present when this screen is relaunched by searchPlaceForRestaurant with found
		// coordinates.
		Bundle extras = getIntent().getExtras();

		//Values from the intent
		if (extras != null) {
			// getDouble returns 0.0 for a missing key, so partial extras give a 0 coordinate.
			myLat=extras.getDouble("myLat");
			myLong=extras.getDouble("myLong");
			placeAddress=extras.getString("placeAddress");
		}
		else{
			//Using GPS
			GPSTracker gps = new GPSTracker(this);
			// Without a fix the coordinates stay 0,0 and are sent to the server as such.
			if(gps.canGetLocation())
			{
				myLat = gps.getLatitude();
				myLong = gps.getLongitude();
				gps.stopUsingGPS();
			}
		}

		// Network calls cannot run on the main thread, so loading runs here and each UI change is
		// posted back with runOnUiThread.
		Thread thread = new Thread(new Runnable(){
		      @Override
		      public void run() {
		    	  setLocations();
		      }
		});
		thread.start();
	}

	/**
	 * Runs on a worker thread. It sends the session and coordinates, joins the response lines into
	 * one string and parses it as JSON. A "locations" count other than 1 (for example 0 or 3) gets
	 * the multi-location layout with a search box and a change-location link. Exactly 1 gets the
	 * simpler layout. Any exception before or during setOptions' own try shows a toast.
	 */
	public void setLocations(){
		try{
			//Read Session
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String session = (shared.getString("sess", "insert"));

			String thisAcct = getResources().getString(R.string.thisAcct);
	        String requestURL = getResources().getString(R.string.baseURL)+thisAcct+"/json/locations/?v="+getResources().getString(R.string.v)+"&session="+session+"&device=android&lat="+String.valueOf(myLat)+"&long="+String.valueOf(myLong)+"&force="+force;

			    // A host containing the service name is checked normally. Any other host is
			    // checked as if it were the service name, so its certificate must match that name.
			    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
			         @Override
			         public boolean verify(String hostname, SSLSession session) {
			           HostnameVerifier hv =
			           HttpsURLConnection.getDefaultHostnameVerifier();
			           if(hostname.contains("api.service.example"))
			             return hv.verify(hostname, session);
			           else
			             return hv.verify("api.service.example", session);
			         }
			       };

			 URL urlf = new URL(requestURL);
			   HttpsURLConnection httpsURLConnection = (HttpsURLConnection)urlf.openConnection();
			   httpsURLConnection.setHostnameVerifier(hostnameVerifier);
			   // getInputStream throws on an HTTP error status, which lands in the outer catch and
			   // shows the locations toast.
			   InputStream inputStream = httpsURLConnection.getInputStream();

			    BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			    StringBuilder total = new StringBuilder();
			    // readLine drops line breaks; joining lines without them still gives valid JSON.
			    for (String line; (line = r.readLine()) != null; ) {
			        total.append(line);
			    }
			    r.close();

			    jsonObjectLocations = new JSONObject(total.toString());

				// The count arrives as a string; a non-numeric value throws, no layout is set and
				// the toast is shown.
				int locationCount = Integer.parseInt(jsonObjectLocations.getString("locations"));

				if (locationCount!=1){
					runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
							// The layout must be set before the views below are looked up and
							// before setOptions' runnable inflates the view stub it contains.
							setContentView(R.layout.activity_multi_location_single_type_view_controller);

							Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");
							TextView edittext = findViewById(R.id.editText);
							edittext.setTypeface(custom_font);
							edittext.setHint(placeAddress);
							// Any editor action, whatever its actionId, hides the keyboard and
							// starts a search on a new thread; returning true consumes the event.
							edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								@Override
								public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
									hideKeyboard(v);
									new Thread(new Runnable(){
										@Override
										public void run() {
											searchPlaceForRestaurant(v.getText().toString());
										}
									}).start();
									return true;
								}
							});

				            String markerAddress = "";
							// Each key is read in its own try, so a missing key only leaves that
							// value at its default; for example, a missing "lat" keeps restLat at
							// 0.
							try{ markerAddress = jsonObjectLocations.getString("address");}catch (Exception e){}
							String restName = "";
							// An empty plaza name falls back to the address; a missing plaza_name
							// key leaves the name empty.
							try{ restName = jsonObjectLocations.getString("plaza_name");
								if (restName.isEmpty()) {
									restName = jsonObjectLocations.getString("address");
								}
							}catch (Exception e){}
							// The local variable shadows the field, so it is copied explicitly for
							// onMapReady's marker title.
							IntroViewController.this.restName = restName;
							try{ lid = Integer.parseInt(jsonObjectLocations.getString("id")); }catch (Exception e){}
							try{ restLat = Double.parseDouble(jsonObjectLocations.getString("lat")); }catch (Exception e){}
							try{ restLong = Double.parseDouble(jsonObjectLocations.getString("long")); }catch (Exception e){}
							// Holds the other stores that onMapReady adds as extra markers.
							try{ multiLocations = jsonObjectLocations.getJSONArray("multi"); }catch (Exception e){}

							SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
							// The map is requested only after the fields above are set, so the
							// callback sees this location's values.
							mapFragment.getMapAsync(IntroViewController.this);

							TextView tv1 = findViewById(R.id.textViewAddress);
							// fromHtml treats newlines as plain whitespace, so they become <br> to
							// keep multi-line addresses on separate lines.
							tv1.setText(Html.fromHtml("<b><font color=\"#000000\">Selected Location</font></b><br>"+markerAddress.replace("\n", "<br>")+"<br>"));
							tv1.append (Html.fromHtml("<br><font color=\"#ff0000\">Change Location</font>"));

							// Tapping the address text opens the locations list; any exception
							// from starting it is ignored.
							tv1.setOnClickListener(new View.OnClickListener() {
						        @Override
						        public void onClick(View v) {
						        	try{
							        	Intent intent = new Intent(getBaseContext(), LocationsViewController.class);
							 			startActivity(intent);
						        	}catch (Exception e){}
						        }
						      });

							//Set Buttons
							Button fire=findViewById(R.id.startOrderFire);
							fire.setTypeface(custom_font);
							fire.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color)));
							  fire.setOnClickListener(new Button.OnClickListener() {
							   public void onClick(View v) {

						    	  // With no pickup or delivery chosen yet the user is prompted;
						    	  // single-option configs preset optionDelivery in setOptions, so
						    	  // they skip this dialog.
						    	  if(optionDelivery==0){
											AlertDialog.Builder alert=new AlertDialog.Builder(mContext);
											alert.setTitle("Selection");
											alert.setMessage("Please select Pickup or Delivery.");
											alert.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
											    public void onClick(DialogInterface dialog, int id) {
													 dialog.cancel();
												 }
											});
											alert.show();
						      	  }
						      	  else{//Update cart with dismiss;

						      		// The cart update is network work, so it runs on its own
						      		// thread; each tap starts another request.
						      		Thread t = new Thread(new Runnable(){
								      @Override
								      public void run() {
								    	  updateCartDismiss();
								      }
								    });
								    t.start();

						        }
							   }
							});


				        }
				    });
				}
				else{
					runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	// Layout for a single location, with no search box or change-location
				        	// link; the fields are read the same way as in the other branch.
				        	setContentView(R.layout.activity_single_location_single_type_view_controller);

				        	Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/custom-font.ttf");

				            String markerAddress = "";
							try{ markerAddress = jsonObjectLocations.getString("address");}catch (Exception e){}
							String restName = "";
							try{ restName = jsonObjectLocations.getString("plaza_name");
								if (restName.isEmpty()) {
									restName = jsonObjectLocations.getString("address");
								}
								}catch (Exception e){}
							IntroViewController.this.restName = restName;
							try{ lid = Integer.parseInt(jsonObjectLocations.getString("id")); }catch (Exception e){}
							try{ restLat = Double.parseDouble(jsonObjectLocations.getString("lat")); }catch (Exception e){}
							try{ restLong = Double.parseDouble(jsonObjectLocations.getString("long")); }catch (Exception e){}
							try{ multiLocations = jsonObjectLocations.getJSONArray("multi"); }catch (Exception e){}

							SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
							mapFragment.getMapAsync(IntroViewController.this);

							TextView tv1 = findViewById(R.id.textViewAddress);

							// The heading here uses a span style instead of a font tag and adds no
							// change-location line.
							tv1.setText(Html.fromHtml("<b><span style='color:black'>Selected Location</span></b> <br><br>"+markerAddress.replace("\n", "<br>")));

							//Set Buttons
							Button fire=findViewById(R.id.startOrderFire);
							fire.setTypeface(custom_font);
							fire.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color)));

							  fire.setOnClickListener(new Button.OnClickListener() {
							   public void onClick(View v) {

								  if(optionDelivery==0){
									   AlertDialog.Builder alert=new AlertDialog.Builder(mContext);
										alert.setTitle("Selection");
										alert.setMessage("Please select Pickup or Delivery.");
										alert.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog, int id) {
												 dialog.cancel();
											 }
										});
										alert.show();
							      	  }
				      	  else{//Update cart with dismiss;

				      		Thread t = new Thread(new Runnable(){
						      @Override
						      public void run() {
						    	  updateCartDismiss();
						      }
						    });
						    t.start();

				        }
							   }
							});

				        }
				    });

				}

				// Called on this worker thread after the layout runnable was posted, so
				// setOptions' own UI runnable is queued behind it and finds the view stub in
				// place.
				setOptions();

		}catch(Exception ex){ showError("The locations could not be loaded."); }
	}

	/**
	 * Runs on a worker thread after the start button is tapped with a choice made. It sends the
	 * location id and an order type to the cart endpoint and, when the response's "dismiss" is 1,
	 * opens the main screen. Other dismiss values change nothing. Errors show a toast.
	 */
	public void updateCartDismiss(){
		try{
				//Read Session
				SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String session = (shared.getString("sess", "insert"));

		        String thisAcct = getResources().getString(R.string.thisAcct);
		        String baseURL = getResources().getString(R.string.baseURL);
		        String v = getResources().getString(R.string.v);
		        // Only 1 maps to "pickup"; any other value, such as 2, sends "delivery".
		        String type = "delivery";

		        if(optionDelivery==1){
		        	type="pickup";
		        }

		        //Update the cart with location and order type
		        String requestURL = baseURL+thisAcct+"/json/cart/?v="+v+"&session="+session+"&device=android&op=updateCartInformation&lid="+lid+"&type="+type;

			    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
			         @Override
			         public boolean verify(String hostname, SSLSession session) {
			           HostnameVerifier hv =
			           HttpsURLConnection.getDefaultHostnameVerifier();
			           if(hostname.contains("api.service.example"))
			             return hv.verify(hostname, session);
			           else
			             return hv.verify("api.service.example", session);
			         }
			       };

			   URL urlf = new URL(requestURL);
			   HttpsURLConnection httpsURLConnection = (HttpsURLConnection)urlf.openConnection();
			   httpsURLConnection.setHostnameVerifier(hostnameVerifier);
			   InputStream inputStream = httpsURLConnection.getInputStream();

			    BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			    StringBuilder total = new StringBuilder();
			    for (String line; (line = r.readLine()) != null; ) {
			        total.append(line);
			    }
			    r.close();

			    JSONObject jsonObject = new JSONObject(total.toString());

			    //Check Dismiss
			    if (Integer.parseInt(jsonObject.getString("dismiss"))==1){
					// This screen is not finished here, so it stays below the main screen on the
					// back stack.
					Intent intent = new Intent(getBaseContext(), MainViewController.class);
					startActivity(intent);
				}
		}catch(Exception ex){ showError("The order could not be started."); }
	}

	/**
	 * Runs on a worker thread from the search box. The address is URL-encoded as UTF-8 and sent to
	 * the search endpoint. On success this screen is relaunched with the found place, whose
	 * onCreate then takes the extras branch. Errors end the search with no message.
	 */
	public void searchPlaceForRestaurant(String address){
    	try{
    		//Read Session
    		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		String session = (shared.getString("sess", "insert"));

	        String thisAcct = getResources().getString(R.string.thisAcct);
	        // The base URL is combined with the account and the query parameters below.
	        String baseURL = getResources().getString(R.string.baseURL);

	        //Search the address on the server
	        String requestURL = baseURL+thisAcct+"/json/search/?v="+getResources().getString(R.string.v)+"&session="+session+"&device=android&search="+URLEncoder.encode(address,"utf-8");

		    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		         @Override
		         public boolean verify(String hostname, SSLSession session) {
		           HostnameVerifier hv =
		           HttpsURLConnection.getDefaultHostnameVerifier();
		           if(hostname.contains("api.service.example"))
		             return hv.verify(hostname, session);
		           else
		             return hv.verify("api.service.example", session);
		         }
		       };

		 URL urlf = new URL(requestURL);
		   HttpsURLConnection httpsURLConnection = (HttpsURLConnection)urlf.openConnection();
		   httpsURLConnection.setHostnameVerifier(hostnameVerifier);
		   InputStream inputStream = httpsURLConnection.getInputStream();
		    BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
		    StringBuilder total = new StringBuilder();
		    for (String line; (line = r.readLine()) != null; ) {
		        total.append(line);
		    }
		    r.close();

		    JSONObject jsonObject = new JSONObject(total.toString());

		 		// A substring match, so any "success" value containing "true" counts.
		 		if(jsonObject.getString("success").contains("true")){
		    	// Each field is parsed on its own; a missing one keeps its current value, for
		    	// example the previous myLat.
		    	try{placeAddress = jsonObject.getString("placeAddress");}catch (Exception e){}
		        try{myLat = Double.parseDouble(jsonObject.getString("myLat"));}catch (Exception e){}
		        try{myLong = Double.parseDouble(jsonObject.getString("myLong"));}catch (Exception e){}
		        //Restart this screen with the found place
		        Intent intent = new Intent(getBaseContext(), IntroViewController.class);
	          	intent.putExtra("myLat", myLat);
	          	intent.putExtra("myLong", myLong);
	          	intent.putExtra("placeAddress", placeAddress);
	 			// Starts a new instance of this screen on top of the current one, carrying the
	 			// found coordinates and address.
	 			startActivity(intent);
		 		}

    	}catch(Exception ex){};
    }

	/**
	 * Runs on the worker thread after setLocations. The config's "delivery" value picks what fills
	 * the view stub. A value of 1 shows both pickup and delivery buttons. A value of 2 shows
	 * delivery only and presets optionDelivery to 2. Any other value, such as 0 or 3, shows pickup
	 * only and presets 1. Errors show a toast.
	 */
	public void setOptions(){
		try{
			//Read Session
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String session = (shared.getString("sess", "insert"));

	        String thisAcct = getResources().getString(R.string.thisAcct);

	        //Get the ordering options
	         String requestURL = getResources().getString(R.string.baseURL)+thisAcct+"/json/config/?v="+getResources().getString(R.string.v)+"&session="+session+"&device=android";

			    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
			         @Override
			         public boolean verify(String hostname, SSLSession session) {
			           HostnameVerifier hv =
			           HttpsURLConnection.getDefaultHostnameVerifier();
			           if(hostname.contains("api.service.example"))
			             return hv.verify(hostname, session);
			           else
			             return hv.verify("api.service.example", session);
			         }
			       };

			   URL urlf = new URL(requestURL);
			   HttpsURLConnection httpsURLConnection = (HttpsURLConnection)urlf.openConnection();
			   httpsURLConnection.setHostnameVerifier(hostnameVerifier);
			   InputStream inputStream = httpsURLConnection.getInputStream();

			    BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
			    StringBuilder total = new StringBuilder();
			    for (String line; (line = r.readLine()) != null; ) {
			        total.append(line);
			    }
			    r.close();

			    jsonObjectOptions = new JSONObject(total.toString());
			    // optBoolean gives false when the key is missing.
			    isDoordash = jsonObjectOptions.optBoolean("doordash");
			    // Read as a string and parsed; a non-numeric value throws and shows the options
			    // toast.
			    int delivery = Integer.parseInt(jsonObjectOptions.getString("delivery"));

			    if (delivery == 1){
			    	runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	ViewStub stub = findViewById(R.id.viewStub);
				        	stub.setLayoutResource(R.layout.fragment_pickup_delivery_view_controller);
				        	// A ViewStub can be inflated only once; each instance of this screen
				        	// calls setOptions once.
				        	stub.inflate();

				        	final ImageButton pickupButton=findViewById(R.id.imageButtonPickup);
							  final ImageButton deliveryButton=findViewById(R.id.imageButtonDelivery);

				        	//Set Pickup Button
							  pickupButton.setOnClickListener(new ImageButton.OnClickListener() {
							   public void onClick(View v) {
									// Swaps both images so only pickup looks selected; the choice
									// is stored as 1, which updateCartDismiss sends as "pickup".
									Drawable myDrawable = getResources().getDrawable(R.drawable.takeout_clicked);
									pickupButton.setImageDrawable(myDrawable);
									//Deselect Delivery
									Drawable myDrawableAlt = getResources().getDrawable(R.drawable.delivery_unclicked);
									deliveryButton.setImageDrawable(myDrawableAlt);
									//Set option for updateCart
									optionDelivery=1;
							   }
							  });

							  //Set Delivery Button
							  deliveryButton.setOnClickListener(new ImageButton.OnClickListener() {
							   public void onClick(View v) {
								 	Drawable myDrawable = getResources().getDrawable(R.drawable.takeout_unclicked);
									pickupButton.setImageDrawable(myDrawable);
									//Select Delivery
									Drawable myDrawableAlt = getResources().getDrawable(R.drawable.delivery_clicked);
									deliveryButton.setImageDrawable(myDrawableAlt);
									//Set option for updateCart
									optionDelivery=2;
									// With the flag set, choosing delivery also opens the estimate
									// page in a modal; request code 101 is matched in
									// onActivityResult.
									if (isDoordash) {
										String thisAcct = getResources().getString(R.string.thisAcct);
										String requestURL = getResources().getString(R.string.baseURL) + thisAcct + "/modal/ddestimate/?v=" + getResources().getString(R.string.v) + "&session=" + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("sess", "insert") + "&device=android";
										Intent intent = new Intent(getBaseContext(), ModalViewController.class);
										intent.putExtra("goto", requestURL);
										startActivityForResult(intent, 101);
									}
							   }
							  });

				        	Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/custom-font.ttf");
					        TextView label;
					        label=findViewById(R.id.textView);
							label.setTypeface(custom_font);
							label=findViewById(R.id.textViewPickup);
							label.setTypeface(custom_font);
							label=findViewById(R.id.textViewDelivery);
							label.setTypeface(custom_font);
				        }
				    });
			    }

			    else if (delivery == 2){
			    	runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	ViewStub stub = findViewById(R.id.viewStub);
				        	// Delivery is the only option, so it is preset and the start button
				        	// never shows the selection prompt.
				        	stub.setLayoutResource(R.layout.fragment_delivery_view_controller);
				        	stub.inflate();

							//Set option for updateCart
							optionDelivery=2;

				        	Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/custom-font.ttf");
					        TextView label;
					        label=findViewById(R.id.textView);
							label.setTypeface(custom_font);
				        }
				    });
			    }

			    else{
			    	runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	ViewStub stub = findViewById(R.id.viewStub);
				        	// Pickup-only fallback for any delivery value other than 1 or 2.
				        	stub.setLayoutResource(R.layout.fragment_pickup_view_controller);
				        	stub.inflate();

							//Set option for updateCart
							optionDelivery=1;

				        	Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/custom-font.ttf");
					        TextView label;
					        label=findViewById(R.id.textView);
							label.setTypeface(custom_font);
				        }
				    });

			    }

		}catch(Exception ex){ showError("The ordering options could not be loaded."); }
	}

	/**
	 * Can be called from worker threads, because the toast is posted to the main thread.
	 */
	public void showError(final String message){
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	        }
	    });
	}

	public void hideKeyboard(View view) {
	    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Flags of 0 hide the keyboard without extra conditions.
	    in.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Centres on the selected location from setLocations; a missing coordinate makes it 0.
		LatLng lat = new LatLng(restLat, restLong);
		// Zoom 9 frames the wider area around the location. Gestures are off, so the map stays
		// fixed.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(lat, 9));
		map.getUiSettings().setAllGesturesEnabled(false);

	    // Returning true consumes marker taps, so the map's default tap handling does not run.
	    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
	       @Override
	       public boolean onMarkerClick(Marker m) {
	    	   //Do Nothing
	         return true;
	       }
	    });

	    Marker marker = map.addMarker(new MarkerOptions()
	    .title(restName)
		.position(lat));

		// The selected location's title is shown at once; the other markers show theirs only if
		// the tap handling changes.
		marker.showInfoWindow();
		// Marker ids link back to the location id and label for each pin.
		markersId.put(marker.getId(), lid);
		markersAddress.put(marker.getId(), restName);

	    //Multi Locations
	    for (int j=0; j<multiLocations.length(); j++){
	    	// Each store has its own try, so one bad entry skips only that store.
	    	try{
	    		  JSONObject store = multiLocations.getJSONObject(j);
	    		  // The selected location already has a marker; ids are compared as strings, so
	    		  // lid 12 matches "12".
	    		  if(!store.getString("id").equals(Integer.toString(lid))){
	    			  marker = map.addMarker(new MarkerOptions()
	  	    		    .title(store.getString("address"))
	  	    			.position(new LatLng(Double.parseDouble(store.getString("lat")), Double.parseDouble(store.getString("long")))));

	    			  markersId.put(marker.getId(), Integer.parseInt(store.getString("id")));
	    			  markersAddress.put(marker.getId(), store.getString("address"));
	    		  }
	    	  } catch (Exception e) {  }
	    }

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

			// 101 is the request code used when the delivery button opens the estimate modal.
			if(requestCode == 101){
				//Result from ModalViewController
				if(resultCode == RESULT_OK){
					// A "reset" operation clears both selections and sets optionDelivery back to
					// 0, so the start button prompts again.
					String operation = data.getStringExtra("op");
					if (operation.equals("reset")){
						ImageButton pickup = findViewById(R.id.imageButtonPickup);
						ImageButton delivery = findViewById(R.id.imageButtonDelivery);

						Drawable myDrawable = getResources().getDrawable(R.drawable.takeout_unclicked);
						pickup.setImageDrawable(myDrawable);
						myDrawable = getResources().getDrawable(R.drawable.delivery_unclicked);
						delivery.setImageDrawable(myDrawable);
						optionDelivery = 0;
					}
				}
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Passes key handling straight to the default behaviour.
	    return super.onKeyDown(keyCode, event);
	}


	@Override
	public  boolean onCreateOptionsMenu(Menu menu) {
	    // Returning true allows the menu, though nothing is added to it.
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled without any action.
		return true;
	}

}
