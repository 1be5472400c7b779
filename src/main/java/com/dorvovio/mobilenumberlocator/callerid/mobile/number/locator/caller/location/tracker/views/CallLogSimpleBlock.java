/*
 * Activity that lists blocked phone numbers from CallerDatabase, one row per distinct number, and
 * lets the user unblock one number or all of them. reloadBlockedList queries every blocked-call
 * row, collapses the rows into blockedEntries and installs a BlockedAdapter. That list is shared
 * by the adapter and the item click handler, which both index it by position. The list is rebuilt
 * in onResume and after a single unblock succeeds. UnblockAllTask deletes in the background, then
 * posts message 2001 to refreshHandler, which rebuilds the list on the main thread.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;

public class CallLogSimpleBlock extends AppCompatActivity {

	private CallerDatabase blockDatabase;
	/**
	 * Static, so it is shared by every instance of this activity. It is 600 while UnblockAllTask
	 * is deleting and 500 otherwise; the progress dialog swallows the back key whenever it is not
	 * 500.
	 */
	private static int unblockStatus = 500;
	private	ListView blockedList;
	private ArrayList<BlockedEntry> blockedEntries;
	private Toolbar toolbar;
	/**
	 * blockedCursor holds the latest query result and is closed before each new query and in
	 * onDestroy; the adapter constructor also stores that same cursor in adapterCursor.
	 */
	private Cursor blockedCursor, adapterCursor;
	private RelativeLayout emptyLayout;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(AppUtils.defaultTheme);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar_view);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

	  	blockDatabase = new CallerDatabase(getApplicationContext());

		blockedEntries = new ArrayList<BlockedEntry>();
	    blockedList = (ListView) findViewById(R.id.list_prophet);

        emptyLayout = (RelativeLayout) findViewById(R.id.emptylayout);
        emptyText = (TextView) findViewById(R.id.emptytext);

        blockDatabase = new CallerDatabase(getApplicationContext());
	}

	protected void onResume() {
		super.onResume();
	    // Rebuilds the list each time the activity comes back to the foreground, so rows added or
	    // removed while it was away are shown.
	    reloadBlockedList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (blockedCursor != null)
			blockedCursor.close();
	}

    protected void onPause() {
		super.onPause();
    }

	// Reload blocked call list
	private Handler refreshHandler = new Handler() {

		@Override
	    public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2001 is the code sent by UnblockAllTask.showResult. The handler is built during
			// construction on the main thread, so the reload it triggers also runs there.
			switch (msg.what) {
			case 2001:
				reloadBlockedList();
				break;
			default:
				break;
			}
		}
	};

	// List all unique numbers in blocked calls
	private void reloadBlockedList() {

		// Without a database object the method returns and leaves the current list as it is; a
		// closed database is reopened first.
		if (blockDatabase != null) {
			if (!blockDatabase.isOpened())
				blockDatabase.getWritableDb();
		} else
			return;
		// The previous cursor is closed before it is replaced so it is not leaked.
		if (blockedCursor != null)
			blockedCursor.close();
		blockedCursor = null;

		blockedCursor = blockDatabase.queryAllBlockCalls();

		BlockedEntry entry = null;
		blockedEntries.clear();

		// With no rows, the empty message is shown and the adapter is removed. The method returns
		// before a click listener is set.
		if (blockedCursor == null || blockedCursor.getCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText("No Number is Blocked");
			blockedList.setAdapter(null);
			return;
		}
		emptyLayout.setVisibility(View.INVISIBLE);

		if (blockedCursor.moveToFirst()) {
			boolean isAvailable;

			do {

				entry = new BlockedEntry();
				entry.number = blockedCursor.getString(blockedCursor
						.getColumnIndexOrThrow("BNUMBER"));
				isAvailable = true;
				// Linear duplicate check ignoring case, so the first row for a number wins. For
				// cursor rows "555", "555", "777" it gives two entries, and the name and time come
				// from the first "555" row.
				for (int i = 0; i <= blockedEntries.size() - 1; i++) {

					if (blockedEntries.get(i).number
							.equalsIgnoreCase(entry.number)) {
						isAvailable = false;
						break;
					}

				}

				if (isAvailable) {
					entry.name = blockedCursor.getString(blockedCursor
							.getColumnIndexOrThrow("BNAME"));
					entry.number = blockedCursor.getString(blockedCursor
							.getColumnIndexOrThrow("BNUMBER"));

					entry.time = blockedCursor.getString(blockedCursor
							.getColumnIndexOrThrow("BTIME"));
					blockedEntries.add(entry);
				}
			} while (blockedCursor.moveToNext());
		}

		// The cursor is handed over, but the adapter draws its rows from blockedEntries.
		if (blockedCursor != null)
			blockedList.setAdapter(new BlockedAdapter(getApplicationContext(),
					blockedCursor));

		blockedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes the same blockedEntries list that the adapter counts, so a
				// tapped row maps to its displayed number.
				String number=blockedEntries.get(position).number;

				Intent i = new Intent(CallLogSimpleBlock.this,CallBlockNumberActivity.class);
				i.putExtra("mNumber", number);
				startActivity(i);

			}
		});

	}

	// Holder for a blocked number entry
	private class BlockedEntry {

		String name;
		String number;
		String time;

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			name = null;
			number = null;
			time = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call_option, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private class BlockedAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Overwritten on every getView call; it only ever holds the number of the row bound most
		 * recently.
		 */
		String lastNumber = null;

		public BlockedAdapter(Context context, Cursor cursor) {

			inflater = LayoutInflater.from(context);
			adapterCursor = cursor;
			adapterCursor.moveToFirst();

		}

		public int getCount() {

			// Row count is the deduplicated entry count, not the cursor's row count.
			return blockedEntries.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_blocknumberitems, null);

				holder = new ViewHolder();
				holder.numberText = (TextView) convertView
						.findViewById(R.id.callerNumber);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.callType);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.deletedata);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BlockedEntry entry = blockedEntries.get(position);
			String name = entry.name;
			lastNumber = entry.number;
			String time = entry.time;

			Cursor blockCursor = null;
			// Runs one query per bound row, counting rows whose BNUMBER exactly equals this
			// number.
			blockCursor = blockDatabase.queryBlockCalls("BNUMBER = ? ",
					lastNumber, null);
			int callCount = 0;
			if (blockCursor != null) {
				callCount = blockCursor.getCount();
				// The label shows the row count minus one. For example, 0 or 1 rows give "0 Call
				// Blocked", 2 rows give "1 Call Blocked" and 3 rows give "2 Calls Blocked".
				if (callCount <= 0)
					holder.typeText.setText("0 Call Blocked");
				else if (callCount <= 2)
					holder.typeText.setText((callCount - 1) + " Call Blocked");
				else
					holder.typeText.setText((callCount - 1) + " Calls Blocked");
				blockCursor.close();
			}
			// The number is stored on the button itself because a recycled row rebinds it. The
			// click handler reads the tag rather than lastNumber.
			holder.deleteButton.setTag(lastNumber);

			AppUtils.formatDateTime(time,
					getApplicationContext());

			// Falls back to the number when no name was stored.
			if (name != null) {
				holder.numberText.setText(name);
			} else
				holder.numberText.setText(lastNumber);

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Highlights the button while the confirmation dialog is open; each way of
					// leaving the dialog resets it to transparent.
					v.setBackgroundColor(getResources().getColor(
							R.color.holo_blue_dark));
					confirmUnblock(v.getTag().toString(), v);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView numberText;
			TextView typeText;
			ImageView deleteButton;
		}

	}

	/**
	 * Asks for confirmation before deleting every row for one number. The list is reloaded only
	 * when the delete reports more than zero rows.
	 */
	private void confirmUnblock(final String number, final View view) {
		if (!blockDatabase.isOpened())
			blockDatabase.getWritableDb();

		AlertDialog.Builder builder = null;
		// In preHoneycombMode the dialog is built without AppUtils.dialogTheme.
		if (AppUtils.preHoneycombMode) {
			builder = new AlertDialog.Builder(this);
		} else
			builder = new AlertDialog.Builder(this, AppUtils.dialogTheme);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (view != null) {
						view.setBackgroundColor(getResources().getColor(
								android.R.color.transparent));
					}
				}
				// Returning false lets the back key still dismiss the dialog after the highlight
				// is cleared.
				return false;
			}
		});

		builder.setTitle("Unblock! ");
		builder.setMessage("Blocked Number will be unblocked...");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				if (blockDatabase != null) {
					if (!blockDatabase.isOpened())
						blockDatabase.getWritableDb();
				}

				int result = blockDatabase.deleteBlockCalls("BNUMBER = ?",
						new String[] { number });

				// A result of zero or less shows "Error Occurred" and leaves the list unchanged.
				if (result > 0) {

					Toast toast = Toast.makeText(getApplicationContext(),
							"Number Unblocked", Toast.LENGTH_SHORT);
					toast.show();
					reloadBlockedList();
				} else {

					Toast toast = Toast.makeText(getApplicationContext(),
							"Error Occurred", Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
		});
		builder.create();
		builder.show();

	}

	public void onBackPressed() {
		super.onBackPressed();
		// Back navigation and the toolbar home button both call decrementAdsCounter.
		AppUtils.decrementAdsCounter();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home :

				AppUtils.decrementAdsCounter();
				finish();
				return true;

			case R.id.block_settings:
				Intent i = new Intent(this, CallLogBlockSettings.class);
				startActivity(i);

				return true;
			// OK in the confirmation dialog starts UnblockAllTask. The ads counter is decremented
			// as soon as the dialog is shown, whichever button is pressed.
			case R.id.unblock_all:
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setOnKeyListener(
					new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
											 KeyEvent event) {
							return false;
						}
					}
				);
				builder.setTitle("Unblock! ");
				builder.setMessage("All the Blocked Numbers will be unblocked...");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						new UnblockAllTask(CallLogSimpleBlock.this).execute();

					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
				AppUtils.decrementAdsCounter();
				builder.create();
				builder.show();

				return true;
			default :
				return super.onOptionsItemSelected(item);
		}

	}
	/**
	 * Removes every blocked-call row off the main thread. onPreExecute shows a spinner,
	 * doInBackground runs unblockAll, and onPostExecute hides the spinner, shows a toast and
	 * triggers a reload through refreshHandler.
	 */
	public class UnblockAllTask extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private ProgressDialog progressDialog;
		private Activity activity;

		@Override
		protected Boolean doInBackground(String... params) {
			return unblockAll(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showResult(result);
		}

		public UnblockAllTask(Activity activity) {

			this.context = activity;
			this.progressDialog = new ProgressDialog(this.context);
			this.activity = activity;

			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Blocks back-key dismissal only while unblockStatus is not 500, which is
					// while unblockAll is running.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& unblockStatus != 500) {
						return true;
					}
					return false;
				}
			});

		}

		protected void onPreExecute() {
			this.progressDialog.setTitle("Unblock ...");
			this.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.show();

		}

		protected void showResult(Boolean deleteResult) {
			// Any exception from dismissing is swallowed so the toast and the refresh still
			// happen.
			try {
				if (this.progressDialog.isShowing())
					this.progressDialog.dismiss();
			} catch (Exception ex) {

			}

			if (deleteResult) {

				Toast toast = Toast.makeText(getApplicationContext(),
						"All Numbers Unblocked", Toast.LENGTH_SHORT);
				toast.show();
			} else {

				Toast toast = Toast.makeText(getApplicationContext(),
						"Error Occurred", Toast.LENGTH_SHORT);
				toast.show();
			}

			// The list is refreshed through the handler with code 2001 rather than by calling
			// reloadBlockedList directly.
			refreshHandler.sendEmptyMessage(2001);

		}

		protected Boolean unblockAll(String... params) {
			try {
				// The status is set before the delete and restored to 500 on both the success and
				// failure paths, so the back key always works again afterwards.
				unblockStatus = 600;
				CallerDatabase database = new CallerDatabase(
						getApplicationContext());
				// A null selection and null arguments target all rows. The returned count is
				// ignored, so only an exception makes the task report failure.
				database.deleteBlockCalls(null, null);

				unblockStatus = 500;
				return true;
			} catch (Exception e) {
				if (AppUtils.debugEnabled)
					Log.e("tag", "error", e);
				unblockStatus = 500;
				return false;
			}

		}

	}

}
