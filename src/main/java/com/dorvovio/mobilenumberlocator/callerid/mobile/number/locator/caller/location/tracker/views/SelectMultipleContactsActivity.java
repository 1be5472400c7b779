/*
 * Shows the contacts stored in the app's database as a list grouped under first-letter headers.
 * Tapping a row adds it to a horizontal strip of picks. The done action writes every phone number
 * of each pick into the quick table, tagged with the category from the launching intent, and
 * returns RESULT_OK. ContactLoader runs the query on a worker thread and builds the grouped list;
 * on success it posts message 2001 to loadHandler, which calls refreshList. A static loadStatus
 * flag makes any load started while another is running give up without changing the list. Search
 * opened from the menu hides the app bar, and each query change starts a filtered load.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.ContactAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.ContactSelectAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.customview.SearchView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.SearchListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ListRow;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PinnedContact;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.SectionHeader;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.SpacingItemDecoration;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the search view and for both adapters, so item taps, strip changes and
 * query edits all come back to this one instance.
 */
public class SelectMultipleContactsActivity extends AppCompatActivity implements SearchListener, PageListener {

    /**
     * Mixed list of SectionHeader and ListRow objects, swapped out as a whole after each
     * successful load; refreshList passes it to contactAdapter and onPageSelected reads it by
     * position.
     */
    private ArrayList<Object> contactItems;
    private RecyclerView contactRecycler;
    private ContactAdapter contactAdapter;
    private android.content.Context appContext;
    // 500 while idle, 600 while a contact load is running
    private static int loadStatus = 500;
    private SearchView searchView;
    private LinearLayout emptyLayout;
    private ArrayList<PinnedContact> selectedContacts;
    private RecyclerView selectedRecycler;
    private ContactSelectAdapter selectedAdapter;
    private LinearLayout selectedLayout;
    private Toolbar toolbar;
    /**
     * Set on search open and close but never read in this class.
     */
    private boolean barHidden;
    /**
     * True while the search view is open; it decides what Back does and whether picking a row also
     * closes search and reloads the full list.
     */
    private boolean searchActive;
    private AppBarLayout appBar;
    /**
     * Message 19999 sets the app bar GONE once hideAppBar's slide-out has had time to run;
     * showAppBar removes any pending 19999 so a quick reopen is not undone by a late hide.
     */
    private Handler barHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 29999:
                    toolbar.setVisibility(View.GONE);
                    break;
                case 19999:
                    appBar.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private int contactType;
    private String category = null;
    /**
     * Message 2001 comes from dismissAndNotify after a successful load, so refreshList runs as its
     * own step on the main thread after the new list has been assigned.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 2001:
                    refreshList();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflated below pick it up.
        super.setTheme(AppUtils.defaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sel_multiple_contact);
        appContext = this.getApplicationContext();
        toolbar = (Toolbar) this.findViewById(R.id.toolbar_view);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        contactRecycler = (RecyclerView) this.findViewById(R.id.contact_recyclerview);
        selectedRecycler = (RecyclerView) this.findViewById(R.id.selected_recyclerview);
        selectedLayout = (LinearLayout) this.findViewById(R.id.selected_lay);
        appBar = (AppBarLayout) this.findViewById(R.id.app_bar);
        appBar.setVisibility(View.VISIBLE);
        // The key is read exactly as spelled; the value becomes qcontact_group on every saved row
        // and is part of the duplicate check in saveSelected, and it is null when the extra is
        // absent.
        category = this.getIntent().getStringExtra("catagory");
        // A type of 1 saves picks with place 1; any other value, including the default 0, saves
        // them with place 0.
        contactType = this.getIntent().getIntExtra("type", 0);
        contactItems = new ArrayList<Object>();
        selectedContacts = new ArrayList<PinnedContact>();
        final LinearLayoutManager listViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listViewLayoutManager.setSmoothScrollbarEnabled(true);
        contactRecycler.setLayoutManager(listViewLayoutManager);
        contactRecycler.setHasFixedSize(true);
        contactAdapter = new ContactAdapter();
        contactRecycler.setAdapter(contactAdapter);
        contactAdapter.setListener(this);
        final LinearLayoutManager selListViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selListViewLayoutManager.setSmoothScrollbarEnabled(true);
        selectedRecycler.addItemDecoration(new SpacingItemDecoration(1));
        selectedRecycler.setLayoutManager(selListViewLayoutManager);
        selectedRecycler.setHasFixedSize(true);
        selectedAdapter = new ContactSelectAdapter(0, "");
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.setListener(this);
        // The pick strip is visible only while the adapter holds at least one pick; the same check
        // runs again after each add and in onPageScrolled.
        if (selectedAdapter.getItemCount() == 0) {
            selectedLayout.setVisibility(View.GONE);
        } else {
            selectedLayout.setVisibility(View.VISIBLE);
        }
        emptyLayout = (LinearLayout) this.findViewById(R.id.empty_lay);
        searchView = (SearchView) this.findViewById(R.id.custom_contact_search);
        searchView.setHintText(getString(R.string.search_contacts));
        // A null filter loads every contact and is the only kind of load that shows the progress
        // dialog; searches pass a string and load silently.
        new ContactLoader(this, null).execute();
    }

    @Override
    public void onQueryChanged(String query) {
        // The sanitized text only decides whether a load starts; the raw query is what the loader
        // searches for. If a load is already running, the new loader sees loadStatus 600 and
        // returns false, so its query is dropped.
        if (query != null) {
            String filtered = AppUtils.sanitizeText(query.toString());
            if (filtered != null) {
                new ContactLoader(this, query.toString()).execute();
            }
        }
    }

    @Override
    public void onSearchClosed() {
        searchActive = false;
        showAppBar();
        barHidden = false;
    }

    /**
     * Turns a tapped ListRow into a pick; taps on section headers fall through the instanceof
     * check and do nothing.
     */
    @Override
    public void onPageSelected(int position) {
        final int itemCount = contactItems.size();
        if (position >= 0 && position <= itemCount) {
            Object item = contactItems.get(position);
            if (item != null) {
                if (item instanceof ListRow) {
                    ListRow listRow = (ListRow) item;
                    // The fields are set crosswise: the row's subtitle (contact name) goes to
                    // phone, iconUrl (association) to name, and description (photo) to label.
                    // saveSelected reads them back in the same crossed order, so both places must
                    // change together.
                    PinnedContact contact = new PinnedContact();
                    contact.setPhone(listRow.getSubtitle());
                    contact.setName(listRow.getIconUrl());
                    contact.setLabel(listRow.getDescription());
                    // addContact returns false when the contact is already in the strip, and the
                    // user gets a toast instead.
                    boolean added = selectedAdapter.addContact(contact);
                    if (!added) {
                        Toast.makeText(getApplicationContext(), R.string.already_added, Toast.LENGTH_SHORT).show();
                    } else {
                        if (selectedAdapter.getItemCount() == 0) {
                            selectedLayout.setVisibility(View.GONE);
                        } else {
                            selectedLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // After a pick made during search, the search closes and the full list reloads
                    // with an empty filter, which skips the progress dialog because the filter is
                    // not null.
                    if (searchActive) {
                        searchView.closeSearch();
                        new ContactLoader(this, "").execute();
                    }
                }
            }
        }
    }

    /**
     * Called back by the adapters; it only syncs the strip's visibility with the current count of
     * picks.
     */
    @Override
    public void onPageScrolled(int position) {
        if (selectedAdapter.getItemCount() == 0) {
            selectedLayout.setVisibility(View.GONE);
        } else {
            selectedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the picks with place 1. With no picks, it shows a dialog instead: OK keeps the screen
     * open and Cancel closes the activity without saving anything.
     */
    private void confirmPlaceOne() {
        if (selectedAdapter.getItemCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.add_group);
            builder.setMessage(R.string.no_contact);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int id) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int id) {
                    dialogInterface.dismiss();
                    finish();
                }
            });


            AlertDialog dialog = builder.create();
            dialog.show();
            ThemeUtils.tintDecorView(dialog, ThemeUtils.backgroundCardColor);
        } else {
            saveSelected(1);
        }
    }

    /**
     * Same as confirmPlaceOne except that the picks are saved with place 0.
     */
    private void confirmPlaceZero() {
        if (selectedAdapter.getItemCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.add_group);
            builder.setMessage(R.string.no_contact);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int id) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int id) {
                    dialogInterface.dismiss();
                    finish();
                }
            });


            AlertDialog dialog = builder.create();
            dialog.show();
            ThemeUtils.tintDecorView(dialog, ThemeUtils.backgroundCardColor);
        } else {
            saveSelected(0);
        }
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs on the main thread. For each pick it collects every number in contactTable that shares
     * the pick's association, then inserts one quicktb row per number unless that group already
     * has a row matching it. It then closes the database, returns RESULT_OK and finishes.
     */
    private void saveSelected(int place) {
        List<PinnedContact> contactList = selectedAdapter.getContacts();
        CallerDatabase db = new CallerDatabase(this);
        // The database is opened for writing only when it is not open already.
        if (db != null && !db.isOpened()) db.getWritableDb();
        for (PinnedContact contact : contactList) {
            // One ContentValues is built per pick; qcontact_number is overwritten for each of its
            // numbers before the insert, and clear() empties it after the pick is done.
            ContentValues values = new ContentValues();
            values.put("qcontact_name", contact.getPhone());
            values.put("qcontact_photo", contact.getLabel());
            values.put("qcontact_association", contact.getName());
            values.put("qcontact_group", category);
            values.put("qcontact_place", place);
            String number = "";
            List<String> numberList = new ArrayList<String>();
            // The association is passed as a bound argument, so it needs no escaping.
            Cursor contactCursor = db.queryWithArg("contactTable", "contact_association = ?", contact.getName());
            if (contactCursor != null) {
                // Only non-null numbers are collected, and the cursor is closed whether or not it
                // held rows.
                if (contactCursor.moveToFirst() && contactCursor.getCount() > 0) {
                    int numberIndex = contactCursor.getColumnIndex("contact_number");
                    do {
                        number = contactCursor.getString(numberIndex);
                        if (number != null) {
                            numberList.add(number);
                        }
                    } while (contactCursor.moveToNext());
                    contactCursor.close();
                } else {
                    contactCursor.close();
                }
            }
            for (int i = 0; i < numberList.size(); i++) {
                Cursor quickCursor;
                String num = numberList.get(i);
                String contactNumber;
                // Strip a leading country code or trunk zero so stored numbers also match by suffix
                if (num != null && num.startsWith("+")) {
                    // For example, "+447700900123" becomes "7700900123" and "07700900123" also
                    // becomes "7700900123", so the LIKE '%…' below matches stored numbers ending
                    // in those digits whatever prefix they carry.
                    contactNumber = num.substring(3);
                } else if (num != null && num.startsWith("0")) {
                    contactNumber = num.substring(1);
                } else {
                    contactNumber = num;
                }
                if (contactNumber != null) {
                    // A row counts as existing when its number ends with the stripped digits or
                    // equals the raw number, and it must also be in the same group; quotes are
                    // doubled by escapeSql.
                    quickCursor = db.queryWithArg("quicktb", "(qcontact_number LIKE '%" + escapeSql(contactNumber) + "' OR qcontact_number = '" + escapeSql(num) + "' ) AND (qcontact_group == '" + escapeSql(category) + "' )", (String) null);
                } else {
                    quickCursor = db.queryWithArg("quicktb", "qcontact_number = " + num + " AND qcontact_group == '" + escapeSql(category) + "' ", (String) null);
                }
                values.put("qcontact_number", num);
                // A null cursor is treated as no match, so the row is inserted.
                if (quickCursor == null || !quickCursor.moveToFirst()) {
                    db.insertRow("quicktb", values);
                }
                if (quickCursor != null && !quickCursor.isClosed()) {
                    quickCursor.close();
                }
            }
            values.clear();
        }
        if (db != null && db.isOpened()) db.close();
        Intent back = new Intent();
        // The result carries no extras; only RESULT_OK tells the caller that rows were written.
        setResult(RESULT_OK, back);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation finishes the activity without saving and reports the item as handled.
            case android.R.id.home:
                finish();
                return true;
            case R.id.multi_done_contacts:
                // Saving happens here only when picks exist; otherwise the empty-pick dialog
                // appears. Both this and the search case then fall through to the super call.
                if (contactType != 1) {
                    confirmPlaceZero();
                } else {
                    confirmPlaceOne();
                }
                break;
            case R.id.multi_seacrh_contacts:
                // The listener is registered each time search opens, before the bar is hidden and
                // the view shown.
                searchView.setListner(this);
                hideAppBar();
                barHidden = true;
                searchView.openSearch();
                searchActive = true;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown on resume and hidden on pause only while the search view is
        // visible, so it follows the search across pauses.
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.showKeyboard();
        }
    }

    private Menu optionsMenu;

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        optionsMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.hideKeyboard();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multi_select_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // While search is open, Back only closes it; searchActive is cleared in onSearchClosed, so
        // a later Back leaves the screen.
        if (searchActive) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A null or empty list shows the empty layout and hides the list, without passing the empty
     * list to the adapter.
     */
    private void refreshList() {
        if (contactItems != null && contactItems.size() > 0) {
            contactRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            contactAdapter.setItems(contactItems);
        } else {
            contactRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads contacts on a worker thread, with a progress dialog for unfiltered loads. On success
     * it replaces contactItems and asks the activity to redraw. Fields are set in the constructor
     * on the calling thread.
     */
    public class ContactLoader extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog progressDialog;
        private Activity activity;
        String filter = null;
        private Context context;
        private CallerDatabase database;
        /** Filled on the worker thread and made the shown list on the UI thread. */
        private ArrayList<Object> loadedItems = new ArrayList<Object>();

        /**
         * The dialog is built here so the key listener is attached before onPreExecute shows it.
         * The listener consumes Back while loadStatus is not 500, meaning a load is running, so
         * the user cannot dismiss the dialog mid-load; otherwise it returns false and Back behaves
         * as usual.
         */
        public ContactLoader(Activity act, String filterVal) {
            filter = filterVal;
            activity = act;
            context = activity;
            progressDialog = new ProgressDialog(context);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && loadStatus != 500) {
                        return true;
                    }
                    return false;
                }
            });

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setIcon(android.R.drawable.ic_dialog_info);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Only the unfiltered load shows the dialog; filtered loads while typing stay silent.
            if (filter == null) {
                progressDialog.show();
            }
        }

        /**
         * Runs on the main thread from onPostExecute. The dialog is dismissed only if the activity
         * is not finishing, and any exception from doing so is ignored. On false (another load was
         * running, or the query failed) contactItems is left as it was.
         */
        protected void dismissAndNotify(Boolean loaded) {
            try {
                if (!activity.isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {

            }
            if (loaded) {
                contactItems = loadedItems;
                loadHandler.sendEmptyMessage(2001);
            }
        }

        /**
         * Worker-thread body. The check and set of the static loadStatus reserve the loader slot;
         * each return after the claim puts it back to 500 so the next load can run.
         */
        protected Boolean loadContacts(String... params) {
            if (loadStatus == 600) {
                return false;
            }
            loadStatus = 600;
            try {
                database = new CallerDatabase(appContext);
                if (database != null && !database.isOpened()) {
                    database.getWritableDb();
                }
                Cursor contactCursor = null;
                // A filter with one or more characters matches names containing it anywhere; null
                // or "" selects all. The list is sorted by name so that rows sharing a first
                // letter end up together.
                if (filter != null && filter.length() >= 1) {
                    contactCursor = database
                            .selectRaw("SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactTable WHERE contact_name LIKE '%"
                                    + escapeSql(filter) + "%'  ORDER BY contact_name ASC"
                            );
                } else {
                    contactCursor = database
                            .selectRaw("SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactTable ORDER BY contact_name ASC"
                            );
                }
                int progress = 0;
                // With no rows this still returns true, leaving loadedItems empty so refreshList
                // shows the empty layout.
                if (contactCursor == null || contactCursor.getCount() == 0) {
                    loadStatus = 500;
                    return true;
                }

                int max = contactCursor.getCount();
                if (filter == null) {
                    progressDialog.setMax(max);
                }
                // currentSection starts as "", which never equals a one-character letter or "?",
                // so the first row always opens a section. listIndex is the next free slot in
                // loadedItems and sectionIndex is the slot of the open header.
                String currentSection = "";
                int listIndex = 0;
                int sectionIndex = 0;
                if (contactCursor.getCount() > 0 && contactCursor.moveToFirst()) {
                    do {
                        ListRow row = new ListRow();
                        String name = contactCursor.getString(contactCursor.getColumnIndex("contact_name"));
                        String association = contactCursor.getString(contactCursor.getColumnIndex("contact_association"));
                        String description = contactCursor.getString(contactCursor.getColumnIndex("contact_photo"));
                        row.setSubtitle(name);
                        row.setIconUrl(association);
                        row.setDescription(description);
                        // A null or empty name is filed under "?".
                        String letter = name != null && name.length() > 0 ? name.substring(0, 1) : "?";
                        row.setTitle(letter);
                        // Example with Ann, Amy, Bob: header A goes to slot 0 and the two rows to
                        // slots 1 and 2, so listIndex is 3. At Bob, header A gets count 3-0-1=2,
                        // sectionIndex becomes 3, header B goes to 3 and Bob to 4. After the loop,
                        // B gets 5-3-1=1.
                        if (!letter.equalsIgnoreCase(currentSection)) {
                            SectionHeader section = new SectionHeader();
                            currentSection = letter;
                            // Close the previous section with the number of rows it holds
                            if (listIndex == 0) {
                                sectionIndex = 0;
                            } else {
                                ((SectionHeader) loadedItems.get(sectionIndex)).setCount(listIndex - sectionIndex - 1);
                                sectionIndex = listIndex;
                            }
                            section.setLetter(letter);
                            section.setFirstIndex(sectionIndex);
                            loadedItems.add(section);
                            listIndex++;
                        }
                        loadedItems.add(row);
                        progress++;
                        listIndex++;
                        if (filter == null) {
                            // The expression works out to about the number of rows read so far,
                            // against the max of total rows set above.
                            publishProgress((int) ((progress / (float) max) * max));
                        }
                    }
                    while (contactCursor.moveToNext());
                    // The last open section is closed here because no later letter change will do
                    // it.
                    if (listIndex > 0) {
                        ((SectionHeader) loadedItems.get(sectionIndex)).setCount(listIndex - sectionIndex - 1);
                    }
                    contactCursor.close();
                }
                if (database != null && database.isOpened()) database.close();
                loadStatus = 500;
                return true;
            } catch (Exception e) {
                // The stack trace is logged only when debugging is enabled; either way the load
                // reports false.
                if (AppUtils.debugEnabled) {
                    e.printStackTrace();
                    Log.e("IndianCallerInfo", "error", e);
                }
                loadStatus = 500;
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (filter == null) {
                progressDialog.setTitle(R.string.analyze);
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadContacts(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissAndNotify(result);
        }

    }

    /**
     * Removes any pending hide, slides the bar back to its layout top, and makes it visible at
     * once so the slide can be seen.
     */
    public void showAppBar() {
        if (barHandler != null) {
            barHandler.removeMessages(19999);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            appBar.animate().translationY(appBar.getTop()).setInterpolator(new AccelerateInterpolator()).start();
        }
        appBar.setVisibility(View.VISIBLE);
    }

    /**
     * On newer APIs the bar slides up by its bottom edge, which takes it fully off screen, and 700
     * ms later message 19999 sets it GONE; older APIs hide it right away.
     */
    public void hideAppBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            appBar.animate().translationY(-appBar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
            barHandler.sendEmptyMessageDelayed(19999, 700);
        } else {
            barHandler.sendEmptyMessage(19999);
        }
    }
}
