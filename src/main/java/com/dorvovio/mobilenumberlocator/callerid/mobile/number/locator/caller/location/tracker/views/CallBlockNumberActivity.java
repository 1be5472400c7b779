/*
 * Lists the times at which calls from one number were blocked, newest first. The number comes from
 * the "mNumber" intent extra, and the title shows the matching contact name or the number itself.
 * The database is created in onCreate only when that extra is present. Without it callerDatabase
 * stays null and loadBlockedCalls does nothing. The list is rebuilt on every onResume.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CallBlockNumberActivity extends AppCompatActivity {
    private Cursor blockCursor;
    private CallerDatabase callerDatabase;
    /**
     * Holds the formatted times and is the list the adapter shows directly; each load clears it
     * and fills it again.
     */
    private List<String> blockTimes = new ArrayList();
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private ListView listView;
    private String number = null;

    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppUtils.defaultTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.emptyLayout = (RelativeLayout) findViewById(R.id.emptylayout);
        this.emptyText = (TextView) findViewById(R.id.emptytext);
        this.listView = (ListView) findViewById(R.id.list_prophet);
        Intent intent = getIntent();
        if (intent != null) {
            this.number = intent.getStringExtra("mNumber");
            if (this.number != null) {
                // Falls back to the raw number when no contact name is found.
                String contactName = AppUtils.getContactName(getApplicationContext(), this.number);
                if (contactName != null) {
                    getSupportActionBar().setTitle(contactName);
                } else {
                    getSupportActionBar().setTitle(this.number);
                }
                this.callerDatabase = new CallerDatabase(getApplicationContext());
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Queries block records for the current number and fills the list, or shows the empty view
     * when there is nothing to list.
     */
    private void loadBlockedCalls() {
        if (this.blockTimes != null) {
            this.blockTimes.clear();
        }

        if (this.callerDatabase != null) {
            // Opens the database lazily on the first load, or again if it was closed.
            if (!this.callerDatabase.isOpened()) {
                this.callerDatabase.getWritableDb();
            }
            this.blockCursor = null;
            // The number is passed as a bound argument for the BNUMBER placeholder, and rows are
            // sorted by BTIME descending so the newest block comes first.
            this.blockCursor = this.callerDatabase.queryBlockCalls("BNUMBER = ?", this.number, "BTIME DESC");
            // A null or empty cursor shows the empty view and removes any adapter left from an
            // earlier load.
            if (this.blockCursor == null || this.blockCursor.getCount() == 0) {
                if (this.blockCursor != null) {
                    this.blockCursor.close();
                }
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.emptyText.setText(R.string.no_call_block);
                this.listView.setAdapter(null);
                return;
            }
            this.emptyLayout.setVisibility(View.INVISIBLE);
            if (this.blockCursor.moveToFirst()) {
                do {
                    String blockTime = this.blockCursor.getString(this.blockCursor.getColumnIndexOrThrow("BTIME"));

                    // Rows whose BTIME is null or shorter than five characters are skipped, e.g.
                    // "123" is dropped.
                    if (blockTime != null && blockTime.length() >= 5) {
                        this.blockTimes.add(AppUtils.formatDetailedDate(blockTime, getApplicationContext()));
                    }
                } while (this.blockCursor.moveToNext());
                this.blockCursor.close();
            }
            // Reached when the cursor had rows but every row was skipped, so the empty view is
            // shown again.
            if (this.blockTimes == null || this.blockTimes.size() == 0) {
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.emptyLayout = (RelativeLayout) findViewById(R.id.emptylayout);
                this.emptyText = (TextView) findViewById(R.id.emptytext);
                this.emptyText.setText(R.string.no_call_block);
            } else {
                this.listView.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item, this.blockTimes));
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloading here refreshes the list whenever the screen comes back into view.
     */
    protected void onResume() {
        super.onResume();
        loadBlockedCalls();
    }
}
