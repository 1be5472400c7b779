/*
 * Reads a phone number, carrier key, state and city from the launching Intent, shows them as text
 * with a carrier icon, then geocodes the place name and puts a marker on a map. onCreate fills the
 * fields, builds the location string and asks the MapView for its map asynchronously. onMapReady
 * stores the GoogleMap and calls loadMap, which relies on both location and googleMap being set by
 * then. The MapView is also driven from the activity's lifecycle callbacks.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.CarrierIcons;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.NetworkUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Shows the number's details and plots the place found for it on a map.
 */
public class CallLogMapActivity extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Application context, used for the Toasts and for the connection check.
	 */
	private Context context;
	private String number ;
	private String operatorLogoData ;
	private String stateName ;
	private String cityName ;
	private String operatorName ;
	private final int mapLoadDelay = 1000;
	/**
	 * Place name that is both shown and geocoded: city and state joined by a space, or the state
	 * alone when the city is missing.
	 */
	private String location;
	/**
	 * First geocoder match, kept after loadMap has placed the marker.
	 */
	private Address address;
	private GoogleMap googleMap;
	private ImageView operatorLogo;
	private TextView infoText;
	private RelativeLayout layout;
	private MapView mapView;
	private AppPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		context = getApplicationContext();

		mapView = (MapView) findViewById(R.id.mapView);

		infoText = (TextView) findViewById(R.id.showinfo);
		operatorLogo = (ImageView) findViewById(R.id.mapoperatorlogo);

		prefs = AppPreferences.getInstance(getApplicationContext());



		Intent intent = getIntent(); 
		if(intent == null) onBackPressed();

		CarrierIcons.getInstance();

		// The result only picks which Toast is shown below; the map is requested whether or not a
		// connection exists.
		boolean isOnline = NetworkUtils.checkConnectionOrAlert(context, this);

		// Each key must match the one the launching code puts into the Intent; a missing extra
		// comes back as null.
		number = intent.getStringExtra("mNumber");
		operatorLogoData = intent.getStringExtra("mMapOperatorLogoData");
		stateName = intent.getStringExtra("mMapStateNameData");
		cityName = intent.getStringExtra("mMapCityNameData");
		operatorName = intent.getStringExtra("mMapOperatorNameData");

		// A key with no known icon (getIconResource returns -1) falls back to the generic phone
		// icon; with no key at all the ImageView keeps what the layout gives it.
		if(operatorLogoData != null) {
			int iconID = CarrierIcons.getIconResource(operatorLogoData);
			if(iconID != -1) 
				operatorLogo.setImageResource(iconID);
			else 
				operatorLogo.setImageResource(R.drawable.phone_icon);
		}

		if(stateName == null) {
			onBackPressed();
		}


		// For example city "Pune" and state "Maharashtra" give location "Pune Maharashtra", which
		// becomes both the Place line and the geocoder query.
		if(stateName != null && cityName != null) {
			location = cityName + " " +  stateName;
			if(operatorName != null) {
				infoText.setText("Number : "+number + "\n Operator : " + operatorName +  "\n Place :" + location);
			} else { 
				infoText.setText("Number : "+number + "\n Place :" + location);
			} 
		} else {
			// Reached when either name is missing; with no state, location stays null and loadMap
			// later finishes the activity instead of geocoding.
			location = stateName;
			if(operatorName != null) {
				infoText.setText("Number : "+number + "\n Operator : " + operatorName +  "\n Place :" + location);
			} else { 
				infoText.setText("Number : "+number + "\n Place :" + location);
			} 
		} 

		if(isOnline) 
			Toast.makeText(context, "Map Location will be loaded Depending on the Speed", Toast.LENGTH_LONG).show();
		else 
			Toast.makeText(context, "Location Cant be loaded as no Data Network is avaliable", Toast.LENGTH_LONG).show();


		// A failure here is swallowed and printed only when AppUtils.debugEnabled is set; the
		// MapView setup below still runs.
		try {
			MapsInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
			if(AppUtils.debugEnabled)
				e.printStackTrace();
		}

		mapView.onCreate(savedInstanceState);
		// Returns at once; loadMap runs later from onMapReady, after the text and location above
		// have been set.
		mapView.getMapAsync(this);


	}
	 
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}
	  
	@Override
	protected void onDestroy() {
		if (mapView != null ) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause(); 
	} 
	  
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Geocodes the place name and puts a marker on it. */
	protected void loadMap() {
		// Runs on the main thread from onMapReady, and getFromLocationName is a blocking call, so
		// the screen waits for the lookup.
		layout = (RelativeLayout) findViewById(R.id.contact_us_relative_lyt0);
		// Locale.ENGLISH fixes the language of the lookup and of the returned Address fields,
		// whatever the device locale is.
		final Geocoder geocoder = new Geocoder(this.getApplicationContext(), Locale.ENGLISH);
		// A null location means the Intent carried no state name, so the activity closes without
		// geocoding.
		if(location == null) {
			finish();
			return;
		}
		try {
			// Asks for at most one match.
			List<Address> addressList = geocoder.getFromLocationName(location, 1);

			// An empty list passes this check, and get(0) then throws; that exception is caught
			// below and reported with the short Toast.
			if (addressList != null) {
				try{
					address = addressList.get(0);
					LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
					// The camera is centred on the first match's coordinates.
					CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(5).build();
					googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker()).title(location).position(latLng).draggable(true)).showInfoWindow();
					googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				} catch(Exception ie) {
					Toast.makeText(context, "Sorry Map was not able to load the Location", Toast.LENGTH_SHORT).show();
				}
			}
			// Runs whether or not a marker was placed, but is skipped when the lookup throws an
			// IOException.
			mapView.invalidate();
		} catch (IOException e) {
			if(AppUtils.debugEnabled) e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up arrow closes this activity.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}  
	  
	@Override 
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stored before loadMap runs, because loadMap adds the marker and moves the camera through
		// this field.
		this.googleMap = googleMap;
		loadMap();
	} 

}
