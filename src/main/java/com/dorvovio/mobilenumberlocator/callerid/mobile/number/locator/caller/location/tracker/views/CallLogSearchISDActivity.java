/*
 * Shows a list of STD (city) or ISD (country) codes read from StateCodeDatabase, with a toolbar
 * spinner that switches between the two, a search field and an ad banner. The spinner listener
 * sets isStdSearch and calls loadCodes, which opens the database if needed, queries the chosen
 * table (only the rows whose name or code matches the search box's text, when it has one), binds
 * the Cursor to the ListView and then closes the database. onCreate calls loadCodes
 * once itself, and the spinner's first selection after layout calls it again. onDestroy closes the
 * database if it is still open.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.StateCodeDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.NavigationAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.NamedIcon;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;

/**
 * Lists STD or ISD codes, picked through the spinner in the toolbar.
 */
public class CallLogSearchISDActivity extends AppCompatActivity {
	
	private Context context;
	private StateCodeDatabase database;
	/**
	 * true selects STD codes and false selects ISD codes; it starts as true, so the first load
	 * shows STD codes.
	 */
	private boolean isStdSearch = true;
	/** The search box's text; an empty text lists every code. */
	private String codeFilter = "";
	private ListView listView;
	private RelativeLayout emptyLayout;
	private TextView emptyText;
	private Spinner spinner;
	private AdView adView;
	private Toolbar toolbar;
    /**
     * Spinner entries: index 0 is STD and index 1 is ISD, matching the positions the listener
     * checks.
     */
    private ArrayList<NamedIcon> namedIcons;
    private NavigationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the inflated layout.
		super.setTheme(AppUtils.defaultTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_stdcodes);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true); 
        
		context = getApplicationContext();
		
		adView = (AdView) findViewById(R.id.adView);
		// With no connection the banner is set to GONE and no ad request is made.
		if(GllobalItem.isOnline(this)) {
		adView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder()
				.build();

			adView.loadAd(adRequest);	
		} else {
			adView.setVisibility(View.GONE);
		}
		
		 
		listView = (ListView) findViewById(R.id.listview_std);
		spinner = (Spinner) findViewById(R.id.spinner_toolbar);
		
		namedIcons = new ArrayList<NamedIcon>();
        namedIcons.add(new NamedIcon("STD Codes",R.drawable.ic_std_search));
        namedIcons.add(new NamedIcon("ISD Codes",R.drawable.ic_isd_search));
        adapter = new NavigationAdapter(this.getApplicationContext(), namedIcons);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Any position other than 0 or 1 is ignored and the current list stays as it is.
				if(position==0) {
					isStdSearch = true;
					loadCodes();
				} else if(position==1) {
					isStdSearch = false;
					loadCodes();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });

       
		database = new StateCodeDatabase(this.getApplicationContext());
		if(database != null) {
			// Opening Database. 
			if(!database.isOpened()) {
				database.getWritableDb();
			}
			// Both views must be found before loadCodes runs, because loadCodes writes the hint
			// into emptyText.
			emptyText = (TextView) findViewById(R.id.emptytext);
			emptyLayout = (RelativeLayout) findViewById(R.id.emptylayout);
			
			loadCodes();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		//--------------Search ----------------
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// searchView is null when the menu item has no action view, so the listener is attached
		// only when one exists.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_menu));

		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) { 
				codeFilter = newText;
				loadCodes();
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		};
 
		if (searchView != null) {
			searchView.setOnQueryTextListener(queryTextListener);

		}
		return super.onPrepareOptionsMenu(menu); 
	}
	
	/** Fills the list with STD or ISD codes, depending on the spinner choice. */
	private void loadCodes() {
		if(database != null) {
			// Opening Database.
			if(!database.isOpened()) {
				database.getWritableDb();
			}
			// The hint text for the empty view follows the current mode.
			if(isStdSearch) emptyText.setText("Enter Valid City Name Or STD Code");
			else emptyText.setText("Enter Valid Country Name or Code");
			 
			if(isStdSearch) {
				// The column names must exist in the returned cursor and line up in order with
				// text1 to text3; SimpleCursorAdapter also needs an _id column in the cursor.
				Cursor codes = codeFilter.length() == 0 ? database.queryStdCodes()
						: database.queryWithTwoArgs("stdcode", "city LIKE ? OR code LIKE ?", "%" + codeFilter + "%", codeFilter + "%");
				// A null cursor leaves the previous adapter in place, so the list keeps showing
				// the codes of the other mode.
				if(codes != null) {
					listView.setAdapter(new SimpleCursorAdapter(
							context, 
							R.layout.stdcodeslist_layout_item, 
							codes,
							new String[] { "city", "state", "code" }, 
							new int[] { R.id.text1, R.id.text2, R.id.text3}));
				}
			} else { 
				Cursor codes = codeFilter.length() == 0 ? database.queryIsdCodes()
						: database.queryWithTwoArgs("isdcode", "country LIKE ? OR isdcode LIKE ?", "%" + codeFilter + "%", codeFilter + "%");
				if(codes != null) {
					listView.setAdapter(new SimpleCursorAdapter(
							context, 
							R.layout.stdcodeslist_layout_item, 
							codes,
							new String[] { "country", "capital", "isdcode" }, 
							new int[] { R.id.text1, R.id.text2, R.id.text3}));
				}
			}
			// Closed after every load; the next call reopens it through the isOpened check above.
			database.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search_menu item inflated here is the one onPrepareOptionsMenu looks up to attach
		// the query listener.
		getMenuInflater().inflate(R.menu.search_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
		if (adView != null) {
			adView.resume();
		}
		super.onResume(); 
	} 
	 
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause(); 
	} 
	 
	@Override 
	protected void onDestroy() { 
		// The ad view is handled before super.onDestroy; the database is closed afterwards, and
		// only if it is still open.
		if (adView != null) {
			adView.destroy();   
		}
		super.onDestroy();
		if(database != null) { 
			if(database.isOpened()) {
				database.close();
			}
		}
	} 
}
