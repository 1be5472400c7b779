/*
 * Lists the contacts stored in the local contactTable as an alphabetical, letter-sectioned list,
 * then saves the one the user picks, with one of its numbers, into quicktb or sdialtb before
 * finishing with RESULT_OK. LoadContactsTask queries the database off the UI thread and builds
 * SectionHeader and ListRow items. It hands them to updateContentVisibility through contactItems
 * and loadHandler, and that method fills the ContactAdapter. Taps come back through
 * onPageSelected, which looks up the numbers for the contact's association and either saves one
 * directly or shows a dialog to choose. The search view reruns the same task with a name filter,
 * and flings or search mode slide the app bar out of view and back.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.ContactAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.customview.SearchView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.SearchListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ListRow;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.SectionHeader;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SelectContactActivity extends AppCompatActivity implements SearchListener,PageListener{
	
	private ContactAdapter contactAdapter;
	private RecyclerView recyclerView;
	private LinearLayout emptyLayout;
	
	
	
	private Context appContext;
	
	/**
	 * Mixed list of SectionHeader and ListRow objects. It is replaced as a whole when a load
	 * succeeds, and onPageSelected indexes it directly by adapter position.
	 */
	private ArrayList<Object> contactItems;
	
	/**
	 * Decides whether Back closes the search view or leaves the activity.
	 */
	private boolean searchActive;
	
	/**
	 * Shared by all instances: 600 while a LoadContactsTask is running and 500 otherwise. A new
	 * load returns at once while it is 600, and the progress dialog swallows Back while it is not
	 * 500.
	 */
	private static int loadStatus = 500;
	

	private AppBarLayout appBarLayout;
	private Toolbar toolbar;
	
	private SearchView searchView;
	
	
	/**
	 * Set when search opens. While it is true, flings neither hide nor show the app bar.
	 */
	private boolean searchMode;
	
	/**
	 * Holds the number-choice dialog so that the click listeners on its rows can dismiss it.
	 */
	private AlertDialog dialog;
	
	/**
	 * Comes from the assign_key extra. Null sends the chosen contact to quicktb; otherwise it is
	 * the scontact_group value of the row written in sdialtb.
	 */
	private String assignKey = null;
	
	
	/**
	 * Message 19999 hides the app bar after its slide-out animation. showAppBar removes any
	 * pending one so that a quick show is not undone.
	 */
	private Handler hideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 19999:
				appBarLayout.setVisibility(View.GONE);
				break;
			case 29999:
				toolbar.setVisibility(View.GONE);;
				break;
			}
		}
	};
	
	

	
	
	/**
	 * Message 2001 switches between the list and the empty view after a load has replaced
	 * contactItems.
	 */
	private Handler loadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 2001:
				updateContentVisibility();
				break;
			}
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated views use
		// it.
		super.setTheme(AppUtils.defaultTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact_option_lay);
	
		appContext = getApplicationContext();
		
		toolbar = (Toolbar) findViewById(R.id.toolbar_view);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		recyclerView = (RecyclerView)findViewById(R.id.contact_recyclerview);
		appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);
		appBarLayout.setVisibility(View.VISIBLE);
		
		
		assignKey= getIntent().getStringExtra("assign_key");
		
		contactItems = new ArrayList<Object>();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		contactAdapter = new ContactAdapter();
		recyclerView.setAdapter(contactAdapter);
		contactAdapter.setListener(this);
		// A positive velocityY above 1500 hides the app bar, and one below -1500 shows it again,
		// but only if a fling hid it. Returning false lets the RecyclerView still perform its
		// normal fling.
		recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener()
		{

			boolean hiddenByFling = false;
			
			@Override
			public boolean onFling(int velocityX, int velocityY)
			{
				if(!searchMode)
				{
					if(velocityY > 1500)
					{
						hiddenByFling = true;
						hideAppBar();
					}
					else if(velocityY < -1500 && hiddenByFling)
					{
						hiddenByFling = false;
						showAppBar();
					}
				}
				return false;
			}
			
		});
		emptyLayout = (LinearLayout)findViewById(R.id.empty_lay);	
		
		searchView = (SearchView) findViewById(R.id.custom_contact_search);
        searchView.setHintText(getString(R.string.search_contacts));
		// Initial load with no filter, the only kind that shows the progress dialog.
		new LoadContactsTask(this, null).execute();
	}

  
	@Override
	public void onBackPressed() {
	    if (searchActive) {
	        searchView.closeSearch();
	    } else {
	    	super.onBackPressed();
	    }
	}
    
	
	/**
	 * Null or empty data shows emptyLayout instead of the list; otherwise the adapter receives
	 * contactItems.
	 */
	private void updateContentVisibility() {
		if (null == contactItems || contactItems.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			contactAdapter.setItems(contactItems);
		}
	}	   
		  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_single_select, menu);
	   return super.onCreateOptionsMenu(menu);
	}
	  
	@SuppressLint("NewApi")
	public void showAppBar()
	{
		//Remove hide handler
		if(hideHandler != null)
		{
			hideHandler.removeMessages(19999);
		}
		//Slide back into place
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Slides the bar back to its layout top; on older versions it simply becomes visible
			// below.
			appBarLayout.animate().translationY(appBarLayout.getTop()).setInterpolator(new AccelerateInterpolator()).start();
		}
		
		//Make sure we are showing
		appBarLayout.setVisibility(View.VISIBLE);
	
	}
	
	@SuppressLint("NewApi")
	public void hideAppBar()
	{
	
		//Slide out of view, then hide
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// The 700 ms delay lets the slide-out run before the view is set to GONE. Without
			// animation support it is hidden at once.
			appBarLayout.animate().translationY(-appBarLayout.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
			hideHandler.sendEmptyMessageDelayed(19999, 700);
		}
		else
		{
			hideHandler.sendEmptyMessage(19999);
		}
	
	}
	
	
	@Override
	public void onPageScrolled(int sectionIndex) {
			
	}


	@Override
	public void onPageSelected(int itemIndex) {
		
		final ListRow row = (ListRow) contactItems.get(itemIndex);
		if(row != null && row instanceof ListRow)
		{
			final String association= row.getIconUrl();
			final String contactName = row.getSubtitle();
			CallerDatabase dbHelper = new CallerDatabase(this);
			if(dbHelper != null && !dbHelper.isOpened())
				dbHelper.getWritableDb();
			// Every row sharing the association is one number of the same contact, which the list
			// showed only once because its query used DISTINCT.
			Cursor phoneCursor = dbHelper.queryWithArg("contactTable", "contact_association = ?",association);
			if(phoneCursor != null)
			{
				if(phoneCursor.moveToFirst())
				{
					// More than one number opens a chooser dialog and exactly one is saved
					// straight away. No rows leave the activity open with nothing saved.
					if(phoneCursor.getCount() > 1)
					{
						List<String> phoneNumbers = new ArrayList<String>();
						int numberIndex = phoneCursor.getColumnIndex("contact_number");
						
						// Null numbers are skipped, so the dialog can list fewer entries than the
						// cursor had rows.
						do
						{
							String number =  phoneCursor.getString(numberIndex);
							if(number != null)
							{
								phoneNumbers.add(number);
							}
						}
						while(phoneCursor.moveToNext());
						
						//Build an Alert Dialog to show 
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(contactName);
						LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialogView = inflater.inflate(R.layout.fill_predict_contacts, null);
						LinearLayout numbersLayout = (LinearLayout) dialogView.findViewById(R.id.fill_number_lay);
						
						
						for(int i =0; i<phoneNumbers.size(); i++)
						{
							View rowView = inflater.inflate(R.layout.number_fill_layout, null);
							TextView textView = (TextView) rowView.findViewById(R.id.number_txt);
							textView.setText(phoneNumbers.get(i));
							// The number is kept in the tag so the listener reads it back from
							// whichever view was clicked.
							textView.setTag(phoneNumbers.get(i));
							
							textView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									String number = v.getTag().toString();
									
									
									if(assignKey == null)
									{
										saveQuickContact(number,row);
									}
									else
									{
										saveDialContact(number,row);
									}
									
									// Both save methods have already called finish; this only
									// closes the chooser.
									dialog.dismiss();
								}
							});
							numbersLayout.addView(rowView);
						}
						
						builder.setView(dialogView);
						dialog = builder.create();
						dialog.show();
						ThemeUtils.tintDecorView(dialog, ThemeUtils.backgroundCardColor);
					}
					else
					{
						String number = phoneCursor.getString(phoneCursor.getColumnIndex("contact_number"));
						if(assignKey == null)
						{
							saveQuickContact(number,row);
						}
						else
						{
							saveDialContact(number,row);
						}
					}
				}
				phoneCursor.close();
			}
			
			if (dbHelper != null && dbHelper.isOpened())
	    		dbHelper.close();
		}
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * Writes the contact into quicktb as a Pinned entry at place 1, then ends the activity with
	 * RESULT_OK.
	 */
	private void saveQuickContact(String number,ListRow row)
	{
		CallerDatabase dbHelper = new CallerDatabase(this);
		if(dbHelper != null && !dbHelper.isOpened())
			dbHelper.getWritableDb();
		
		ContentValues values = new ContentValues();
		values.put("qcontact_name", row.getSubtitle());
		values.put("qcontact_number", number);
		values.put("qcontact_photo", row.getDescription());
		values.put("qcontact_association", row.getIconUrl());
		values.put("qcontact_group", "Pinned");
		values.put("qcontact_place", 1);
		
		// The number is cut to a suffix for matching. A leading + drops three characters, so
		// +441234567 becomes 1234567, and a leading 0 drops one, so 01234567 becomes 1234567.
		String subNumber = null;
		if(null != number && number.startsWith("+"))
		{
			subNumber = number.substring(3);
		}
		else if(null != number && number.startsWith("0"))
		{
			subNumber = number.substring(1);
		}
		else
		{
			subNumber = number;
		}
		
		// Matches rows outside the Pinned group whose number ends with the suffix or equals the
		// full number. subNumber is null only when number is null.
		String selection = "";
		if(null != subNumber)
			selection = "(qcontact_number LIKE '%" +escapeSql(subNumber)+"' OR qcontact_number = '" +escapeSql(number)+"' ) AND qcontact_group <> 'Pinned'";
		else
			selection = "qcontact_number = " +number+" AND qcontact_group <> 'Pinned'";
		Cursor quickCur = dbHelper.queryWithSingleArgOrder("quicktb",selection, null, null);
		
		// A match is rewritten in place, and its group becomes Pinned. With no match, a new row is
		// inserted.
		if(null != quickCur && quickCur.moveToFirst())
		{
			dbHelper.updateRows("quicktb", selection, values, null);
		}
		else
		{
			dbHelper.insertRow("quicktb", values);
		}
		
		if (quickCur != null && !quickCur.isClosed()) 
		{
			quickCur.close();
		}
		
		if (dbHelper != null && dbHelper.isOpened())
    		dbHelper.close();
		
		setResult(RESULT_OK, new Intent());
		finish();
		
	}
	
	
	/**
	 * Keeps one sdialtb row per assignKey: it updates the row whose scontact_group equals
	 * assignKey, or inserts one with that group set.
	 */
	private void saveDialContact(String number,ListRow row)
	{
		CallerDatabase dbHelper = new CallerDatabase(this);
		if(dbHelper != null && !dbHelper.isOpened())
			dbHelper.getWritableDb();
		
		ContentValues values = new ContentValues();
		values.put("scontact_name", row.getSubtitle());
		values.put("scontact_number", number);
		values.put("scontact_photo", row.getDescription());
		values.put("scontact_association", row.getIconUrl());
		
		String selection = "scontact_group = ?";
		Cursor dialCursor = dbHelper.queryWithArg("sdialtb",selection,assignKey);
		
		if(null != dialCursor && dialCursor.moveToFirst())
		{
			dbHelper.updateRows("sdialtb", selection, values, assignKey);
		}
		else
		{
			values.put("scontact_group",assignKey);
			dbHelper.insertRow("sdialtb", values);
		}
		
		if (dialCursor != null && !dialCursor.isClosed()) 
		{
			dialCursor.close();
		}
		
		if (dbHelper != null && dbHelper.isOpened())
    		dbHelper.close();
		
		setResult(RESULT_OK, new Intent());
		finish();
		
	}

	
  
    
    
	@Override
	public void onQueryChanged(String query) {
		
		// A filtered reload runs only when sanitizeText gives a non-null result. These loads show
		// no progress dialog.
		if(query != null && AppUtils.sanitizeText(query) != null)
		{	
			new LoadContactsTask(this, query).execute();
		}
	}
	
	/**
	 * Restores the app bar hidden when search opened, and lets flings move it again.
	 */
	@Override
	public void onSearchClosed() {
		
		searchActive = false;
		showAppBar();
		searchMode = false;
	}

	/**
	 * Runs the contact query on a worker thread and hands the built list to the activity's
	 * contactItems on the UI thread.
	 */
	public class LoadContactsTask extends AsyncTask<String, Integer, Boolean>{
		/** Filled on the worker thread and made the shown list on the UI thread. */
		private ArrayList<Object> loadedItems = new ArrayList<Object>();
		String query = null;
		private android.app.ProgressDialog progressDialog;
		
		private Activity activity;
		
		private Context context;
		
		
		private CallerDatabase dbHelper;
		
		public LoadContactsTask(Activity activity,String query){
			this.query = query;
			this.activity = activity;
			context = activity;
			progressDialog = new android.app.ProgressDialog(context);
			// While a load is marked running, Back on the progress dialog is consumed so the
			// dialog stays up.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						if(loadStatus != 500)
						{
							return true;
						}
						else
						{
							return false;
						}
					}
					
					return false;
				}
			});
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.setIcon(android.R.drawable.ic_dialog_info);
			progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);

			// Only the unfiltered load shows the dialog; search-driven loads update the list
			// silently.
			if (query == null)
				progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (query == null) {
				progressDialog.setTitle(R.string.analyze);
				progressDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onLoadFinished(result);
		}

		protected void onLoadFinished(Boolean result) 
		{
			try {
				// Dismissal is skipped when the activity is finishing, and any error from
				// dismissing is ignored.
				if (!activity.isFinishing() && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
			}
			// A false result, from a load that was already running or from a failure, leaves the
			// current list unchanged.
			if (result) {
				contactItems = loadedItems;
				loadHandler.sendEmptyMessage(2001);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// Only one load at a time proceeds. A second call returns false without touching the
			// database.
			if(loadStatus == 600)
				return false;
			loadStatus= 600;
			
			try
			{
				//loadedItems starts empty; onLoadFinished shows it
				dbHelper = new CallerDatabase(appContext);
				
				if(dbHelper != null && !dbHelper.isOpened())
					dbHelper.getWritableDb();
				
				//Get data required
				String contactsQuery = null;
				Cursor contactsCursor = null;
				
				if (query == null || query.length() < 1) {
						// DISTINCT over association, name and photo lists a contact once even when
						// contactTable has a row for each number.
						contactsQuery = "SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactTable"+
					        " ORDER BY contact_name ASC";
					    
				}else{
					contactsQuery = "SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactTable"+
						" WHERE contact_name LIKE '%"+escapeSql(query)+"%' "+" ORDER BY contact_name ASC";
				}
				contactsCursor = dbHelper.selectRaw(contactsQuery);
				// No contacts returns true with loadedItems empty, so the empty layout is shown.
				if(contactsCursor == null || contactsCursor.getCount() == 0)
				{
					loadStatus = 500;
					return true;
				}
				
				int total = contactsCursor.getCount();
				
				// The bar's maximum is the contact count, and progress advances by one per contact
				// row.
				if (query == null)
					progressDialog.setMax(total);
				
				// Grouping relies on the ORDER BY on contact_name. A new header starts whenever
				// the first letter changes, compared ignoring case.
				String currentFirstLetter = "";
				int progress = 0;
				
				int sectionIndex = 0, listIndex=0;
				
				if (contactsCursor.getCount() > 0 && contactsCursor.moveToFirst())
			    {
					
					do{
						
						ListRow row = new ListRow();
						String contactName = contactsCursor.getString(contactsCursor.getColumnIndex("contact_name"));
						String association = contactsCursor.getString(contactsCursor.getColumnIndex("contact_association"));
						String contactImage = contactsCursor.getString(contactsCursor.getColumnIndex("contact_photo"));
						
						row.setSubtitle(contactName);
						row.setIconUrl(association);
						row.setDescription(contactImage);
						
							// Null or empty names fall under a ? header.
							String firstLetter = contactName != null && contactName.length() > 0 ? contactName.substring(0, 1) : "?";
							row.setTitle(firstLetter);
							
							
							//Check if it is new letter
							if(!firstLetter.equalsIgnoreCase(currentFirstLetter))
							{	
								// Each header's count is the number of rows between it and the
								// next header. For Ann, Bob, Bea: header A is at 0 and Ann at 1.
								// Bob starts B with listIndex 2, so A gets 2-0-1=1 and B sits at
								// 2. Bea joins B at 4, and the final update gives B 5-2-1=2.
								SectionHeader header = new SectionHeader();
								
								//Reset count handler
								if(listIndex == 0)
								{
									sectionIndex = 0;
								}
								else
								{
									((SectionHeader)loadedItems.get(sectionIndex)).setCount(listIndex - sectionIndex - 1);
									
									sectionIndex = listIndex;
								}
								
						
								//Set first letter
								header.setLetter(firstLetter);
								header.setPosition(sectionIndex);
									
								//Add to list
								loadedItems.add(header);
								listIndex++;
									
								//Set currentFirst Letter
								currentFirstLetter = firstLetter;
							}
							
							//Add item to arraylist
							loadedItems.add(row);
							
							progress++;
						
							listIndex++;
							
							if (query == null) {
								// (progress/total)*total equals progress up to float rounding, so
								// the bar counts rows against a maximum of total.
								publishProgress((int) ((progress / (float) total) * total));
							}

						}while(contactsCursor.moveToNext());
						
						
						//Update last header count
						if(listIndex>0)
							((SectionHeader)loadedItems.get(sectionIndex)).setCount(listIndex - sectionIndex - 1);
					
						contactsCursor.close();
			    }
				
				if (null != dbHelper && dbHelper.isOpened())
		    		dbHelper.close();
				
				loadStatus = 500;
				
				return true;
			}catch(Exception e){
				if(AppUtils.debugEnabled)
				{
					e.printStackTrace();
				}
				loadStatus =500;
				return false;
			}
		}
	}

	@Override
	public void onDestroy() {
		
		
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		 // Brings the keyboard back if search was still open when the activity resumed.
		 if(searchView.getVisibility() == View.VISIBLE)
	        	searchView.showKeyboard();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			
		switch(item.getItemId())
		{
			// Up closes the picker without setting a result.
			case android.R.id.home:
				finish();
				return true;
			// Opening search hides the app bar and routes query changes to onQueryChanged, then
			// falls through to super.
			case R.id.seacrh_contacts:
				 searchView.setListner(this);
			     hideAppBar();
			     searchMode = true;
		         searchView.openSearch();
		         searchActive = true;
				break;
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onPause() {
		// Hides the keyboard before pausing while the search view is shown.
		if(searchView.getVisibility() == View.VISIBLE)
		    searchView.hideKeyboard();
		super.onPause();
	}
}
