/*
 * Loads saved contacts from the app's CallerDatabase and shows them as a sectioned RecyclerView
 * list, grouped by name initial, operator or location. Every load goes through LoadContactsTask:
 * its background step fills a new list with a SectionHeader before each group of ListRow or
 * UserProfile entries, and when it succeeds that list becomes the contacts list on the UI thread
 * and message 2001 to the handler calls updateList there. Menu items switch the grouping through
 * setCategory, start a search, add a contact or run a contact sync. The static syncState lets only one load run at a
 * time across all instances.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.ContactAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.contactlookup.ContactLookupTask;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.customview.SearchView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ActionListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.SearchListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ListRow;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.SectionHeader;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.UserProfile;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.CarrierIcons;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerContactViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowContacts extends Fragment implements SearchListener, PageListener {

    /**
     * Static, so it is shared by every instance; onHiddenChanged writes it and onResume reads it
     * to decide whether to bring back the search keyboard.
     */
    private static boolean hidden;

    // 500 = idle, 600 = a load is in progress
    private static int syncState = 500;
    /**
     * Application context taken in onCreateView, so the background task can open CallerDatabase
     * without holding the activity.
     */
    public Context context;
    /**
     * Flat adapter list: each group is a SectionHeader followed by its rows, so a position here is
     * the same position the adapter and onPageSelected use. LoadContactsTask replaces it, on the UI
     * thread, with the list its background step built.
     */
    private List<Object> contacts;
    private Activity activity;
    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private CallerDatabase database;
    private RelativeLayout adLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private ActionListener appBar;
    /**
     * Written by the LoadContactsTask constructor, not by the search view. It is null for a full
     * load and holds the search text otherwise, and loadContacts, onPreExecute and updateList all
     * branch on it.
     */
    private String query;
    private SearchView searchView;
    /**
     * searching drives handleBackPress; searchActive drives isSearchActive and the fling check.
     * Both are set when search opens and cleared in onSearchClosed.
     */
    private boolean searching;
    private View rootView;
    /**
     * Chooses which query and which row type loadContacts builds; only setCategory changes it.
     */
    public CATAGORY category = CATAGORY.ALPHABET;
    /**
     * Built with no Looper argument, so it runs on the thread that creates the fragment. This is
     * how background results reach the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // reload the contact list
                case 2111:
                    new LoadContactsTask(activity, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                // loading finished, show the result
                case 2001:
                    // updateList runs before the menu is rebuilt, so onCreateOptionsMenu sees the
                    // new contacts size when it decides whether to show search.
                    updateList();
                    if (getActivity() != null) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    if (pendingRefresh && appBar != null) {
                        pendingRefresh = false;
                        AppUtils.adShown = true;

                    }
                    break;
            }

        }
    };
    private boolean searchActive = false;
    private boolean pendingRefresh = false;
    private int sortMode = 0; // 0: name, 1: operator, 2: location
    /**
     * String resource for the action bar title. It is kept so onHiddenChanged can restore the
     * title for the current grouping.
     */
    private int titleRes = R.string.tab_norma;

    @Override
    public void onQueryChanged(String query) {
        // A load starts only when AppUtils.sanitizeText returns non-null. The task's constructor
        // stores this text in the shared query field before it runs.
        if (query != null && AppUtils.sanitizeText(query) != null) {
            // execute uses the default serial executor, while the 2111 reload uses the thread
            // pool. Either way, the static syncState guard drops a load that starts while another
            // is running.
            new LoadContactsTask(activity, query).execute();
        }
    }

    @Override
    public void onSearchClosed() {
        // Nothing is reloaded here. Visibility comes from whatever the last load left in contacts,
        // which may be filtered search results.
        searching = false;
        if (appBar != null) {
            appBar.onDismiss();
        }
        searchActive = false;
        if (contacts == null || contacts.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_contact_saved);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are created and stored before setCategory(0) at the end, because that starts a
        // load whose result path uses recyclerView, emptyLayout and adapter.
        GllobalItem.admobInterstitialAds(getActivity());
        setHasOptionsMenu(true);
        // Keeps this fragment instance, its fields and its loaded list across configuration
        // changes instead of recreating it.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.contacts_frag_layout, container,
                false);
        rootView.findViewById(R.id.contacts_top_layout).setBackgroundResource(ThemeUtils.whiteCircleColor);
        searchView = rootView.findViewById(R.id.custom_contact_search);
        searchView.setHintText(getActivity().getString(R.string.search_contacts));
        context = getActivity().getApplicationContext();
        activity = getActivity();

        contacts = new ArrayList<>();
        adLayout = rootView.findViewById(R.id.adlayout);

        CarrierIcons.getInstance();

        recyclerView = rootView.findViewById(R.id.contact_recyclerview);
        emptyText = rootView.findViewById(R.id.emptytext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ContactAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        // The listener only tracks direction when search is closed. Flings above 1500 set flingUp
        // and flings below -1500 clear it.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            boolean flingUp = false;

            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (AppUtils.debugEnabled) {
                    Log.e("IndianCallerInfo", "Velocity = " + velocityY);
                }

                if (!searchActive) {
                    if (velocityY > 1500) {
                        flingUp = true;
                    } else if (velocityY < -1500) {
                        if (flingUp) {
                            flingUp = false;
                        }
                    }

                }

                // Returning false lets RecyclerView run its normal fling handling.
                return false;
            }
        });

        emptyLayout = rootView.findViewById(R.id.empty_lay);

        // Sets the default name grouping and starts the first load.
        setCategory(0);
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(R.string.tab_norma);
        } catch (Exception e) {
        }
        return rootView;
    }

    /**
     * Maps 0, 1 and 2 to ALPHABET, OPERATOR and LOCATION with their title strings. Any other value
     * keeps the current category but still reloads. The new task gets a null query, so a category
     * change always shows the full list and drops any search filter.
     */
    void setCategory(int c) {
        switch (c) {
            case 0:
                category = CATAGORY.ALPHABET;
                titleRes = R.string.tab_norma;
                break;
            case 1:
                titleRes = R.string.tab_opra;
                category = CATAGORY.OPERATOR;
                break;
            case 2:
                titleRes = R.string.tab_loca;
                category = CATAGORY.LOCATION;
                break;
        }
        if (getActivity() != null && titleRes != 0) {
            try {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleRes);
            } catch (Exception e) {
            }
        }

        new LoadContactsTask(getActivity(), null).execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ActionListener. Otherwise attaching fails at once with
        // a RuntimeException, so appBar is non-null from here until onDetach.
        if (context instanceof ActionListener) {
            appBar = (ActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AppBarInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appBar = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Copied into the static field before the title is reset, so a later onResume sees the
        // current visibility.
        ShowContacts.hidden = hidden;
        if (!hidden && getActivity() != null && titleRes != 0) {
            try {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleRes);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass call, so handled items still return the
        // superclass result.
        switch (item.getItemId()) {


            case R.id.add_contacts:
                try {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    // Asks the contacts app to return here after saving instead of staying on the
                    // new contact. 20002 is only the request code passed with the intent.
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    startActivityForResult(intent, 20002);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.contact_app_notfound,
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.refresh_contacts:
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.update);
                builder.setMessage(R.string.sync_contacts);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Starts the contact lookup on the thread pool. When it ends,
                                // message 2111 reloads the list.
                                new ContactLookupTask(getActivity()) {
                                    @Override
                                    protected void onPostExecute(Boolean success) {
                                        super.onPostExecute(success);
                                        handler.sendEmptyMessage(2111);
                                    }
                                }
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                                if (GllobalItem.mInterstitialAd.isLoaded()) {
                                    GllobalItem.mInterstitialAd.show();
                                }

                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();

                break;

            case R.id.seacrh_contacts:
                // The listener is registered each time search opens, so query changes and closing
                // reach onQueryChanged and onSearchClosed.
                searchView.setListner(this);
                if (appBar != null)
                    appBar.onPrimaryAction();
                searchActive = true;
                searchView.openSearch();
                searching = true;
                break;

            case R.id.namewise:
                // Each grouping item flips its check mark and records sortMode, so
                // onCreateOptionsMenu can restore the check after the menu is rebuilt. setCategory
                // then reloads with the matching grouping.
                sortMode = 0;
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setCategory(0);
                break;

            case R.id.operatorwise:
                sortMode = 1;
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setCategory(1);
                break;

            case R.id.locawise:
                sortMode = 2;
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setCategory(2);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_menu, menu);
        // Search is offered only when the last load produced at least one entry, headers included.
        if (contacts != null && contacts.size() > 0) {
            menu.findItem(R.id.seacrh_contacts).setVisible(true);
        } else {
            menu.findItem(R.id.seacrh_contacts).setVisible(false);
        }

        // Rebuilding the menu loses check states, so the checked grouping is restored from
        // sortMode.
        if (sortMode == 0) {
            if (menu.findItem(R.id.namewise).isCheckable())
                menu.findItem(R.id.namewise).setChecked(true);
        } else if (sortMode == 1) {
            if (menu.findItem(R.id.operatorwise).isCheckable())
                menu.findItem(R.id.operatorwise).setChecked(true);
        } else if (sortMode == 2) {
            if (menu.findItem(R.id.locawise).isCheckable())
                menu.findItem(R.id.locawise).setChecked(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true when no search is open, so the caller may handle back itself. If search is
     * open, it closes the search and returns false so the back press is used up here.
     */
    public boolean handleBackPress() {
        if (!searching) {
            return true;
        } else {
            searchView.closeSearch();
        }
        return false;
    }

    @Override
    public void onPause() {
        // Hides the keyboard only when the search view is showing.
        if (searchView.getVisibility() == View.VISIBLE)
            searchView.hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the static hidden flag so a hidden fragment does not pop up the keyboard on resume.
        if (!hidden) {
            if (searchView.getVisibility() == View.VISIBLE)
                searchView.showKeyboard();
            if (AppUtils.debugEnabled)
                Log.e(AppUtils.logTag,
                        "Showing Fragment:: ShowContacts : On Resume is Called");
        }

    }

    @Override
    public void onPageScrolled(int offset) {

    }

    /**
     * position indexes contacts directly. For a ListRow the id comes from getIconUrl, and for a
     * UserProfile it comes from getNickname, since loadContacts stored contact_association there.
     * A SectionHeader leaves contactId null, but the activity still starts.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            Object item = contacts.get(position);
            String contactId = null;
            if (item != null && item instanceof ListRow) {
                contactId = ((ListRow) item).getIconUrl();
            } else if (item != null && item instanceof UserProfile) {
                contactId = ((UserProfile) item).getNickname();
            }
            Intent intent = new Intent(getActivity(),
                    CallerContactViewActivity.class);
            intent.putExtra("contact_id", contactId);
            startActivity(intent);
        } catch (Exception e) {
            if (AppUtils.debugEnabled)
                e.printStackTrace();
        }

    }

    /**
     * An empty result hides the list. The message depends on query: null means no contacts are
     * saved at all, and anything else means the search found nothing. On success the adapter gets
     * the list object that loadContacts filled.
     */
    private void updateList() {
        if (contacts == null || contacts.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            if (query == null)
                emptyText.setText(R.string.no_contact_saved);
            else {
                emptyText.setText(R.string.no_contact_saved_seacrh);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.setItems(contacts);
        }
    }

    public enum CATAGORY {ALPHABET, OPERATOR, LOCATION}

    /**
     * Runs one load: the constructor fixes the query, onPreExecute shows progress for full loads,
     * doInBackground fills a new list, and onPostExecute dismisses the dialog and signals the
     * handler.
     */
    public class LoadContactsTask extends AsyncTask<String, Integer, Boolean> {
        private Activity activity;
        private ProgressDialog progressDialog;
        /**
         * Filled by loadContacts on the worker thread and handed to contacts by onLoaded, so the
         * list the UI reads is never cleared or filled while it is shown.
         */
        private List<Object> loadedContacts = new ArrayList<>();

        public LoadContactsTask(Activity activity, String query) {
            // This runs when the task is built, so a newer task overwrites the query that an
            // earlier, still-running task reads.
            ShowContacts.this.query = query;
            this.activity = activity;
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // While a load is marked running (600), back is consumed so the dialog
                        // stays. When idle (500) the key passes on.
                        return syncState != 500;
                    }
                    return false;
                }
            });
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                // Only full loads show the progress dialog; search loads update the list quietly.
                if (query == null) {
                    progressDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                if (AppUtils.debugEnabled)
                    e.printStackTrace();
            }
        }

        /**
         * The dialog is dismissed only if the activity is not finishing, and errors are swallowed.
         * The handler is signalled only on true, so a load skipped by the guard or ended in the
         * catch leaves the list as it was.
         */
        protected void onLoaded(Boolean loaded) {
            try {
                if (!activity.isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {

            }

            if (loaded) {
                contacts = loadedContacts;
                handler.sendEmptyMessage(2001);
            }
        }

        /**
         * Returns false without touching contacts if another load holds syncState. Otherwise it
         * marks 600 and fills loadedContacts from a cursor chosen by category and query.
         * Every exit resets syncState to 500.
         */
        protected Boolean loadContacts(String... args) {
            // The check and the set happen on the background thread.
            if (syncState == 600) {
                return false;
            } else {
                syncState = 600;
            }
            try {
                // loadedContacts starts empty, so its size equals the running index below.
                database = new CallerDatabase(context);
                if (database != null && !database.isOpened()) {
                    database.getWritableDb();
                }
                Cursor cursor = null;
                // An empty or null query means a full load. Any text filters contact_name with
                // LIKE '%text%', so a user-typed % or _ still acts as a LIKE wildcard.
                if (query != null && query.length() >= 1) {
                    // escape quotes so the search text stays inside the SQL literal
                    String safeQuery = query.replace("'", "''");
                    if (category == CATAGORY.ALPHABET) {
                        String sql = "SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactTable WHERE contact_name LIKE '%"
                                + safeQuery + "%'  ORDER BY contact_name ASC";
                        cursor = database.selectRaw(sql);
                    } else if (category == CATAGORY.OPERATOR) {
                        String where = " contact_name LIKE '%" + safeQuery + "%' ";
                        cursor = database.queryWithSingleArgOrder(
                                "contactTable", where, null,
                                "contact_operator ASC");
                    } else if (category == CATAGORY.LOCATION) {
                        String where = " contact_name LIKE '%" + safeQuery + "%' ";
                        cursor = database.queryWithSingleArgOrder(
                                "contactTable", where, null,
                                "contact_loc ASC");
                    }
                } else {
                    // The name grouping selects DISTINCT association, name and photo, so rows that
                    // match on all three collapse into one entry. The other groupings sort the
                    // table by operator or location.
                    if (category == CATAGORY.ALPHABET) {
                        String sql = "SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactTable ORDER BY contact_name ASC";
                        cursor = database.selectRaw(sql);
                    } else if (category == CATAGORY.OPERATOR) {
                        cursor = database.queryWithSingleArgOrder(
                                "contactTable", null, null,
                                "contact_operator ASC");
                    } else if (category == CATAGORY.LOCATION) {
                        cursor = database.queryWithSingleArgOrder(
                                "contactTable", null, null,
                                "contact_loc ASC");
                    }

                }

                // A null or empty cursor takes the else branch, which still returns true, so
                // updateList shows the empty message.
                if (cursor != null && cursor.getCount() != 0) {
                    int max = cursor.getCount();
                    if (query == null)
                        progressDialog.setMax(max);
                    int index = 0;
                    // oldKey starts as "", so the first row always opens a section. index always
                    // equals loadedContacts.size(), because it grows by one for each header and
                    // each row added.
                    String oldKey = "";

                    int previousIndex = 0;

                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int i = 0;
                        do {
                            UserProfile profile = new UserProfile();
                            ListRow row = new ListRow();
                            String key = "";
                            String name = cursor.getString(cursor
                                    .getColumnIndex("contact_name"));
                            String id = cursor
                                    .getString(cursor
                                            .getColumnIndex("contact_association"));
                            String photo = cursor
                                    .getString(cursor
                                            .getColumnIndex("contact_photo"));

                            if (category == CATAGORY.ALPHABET) {
                                row.setSubtitle(name);
                                row.setIconUrl(id);
                                row.setDescription(photo);
                                // The first character of the name is both the section key and the
                                // row title; an empty or null name goes under "?".
                                key = name != null && name.length() > 0 ? name.substring(0, 1) : "?";
                                row.setTitle(key);
                            } else {
                                // The operator and location cursors must also carry these extra
                                // columns, or getColumnIndex fails and the load ends in the catch.
                                profile.setCity(cursor.getString(cursor.getColumnIndex("contact_email")));
                                profile.setMobile(cursor.getString(cursor.getColumnIndex("contact_number")));
                                profile.setNotes(cursor.getString(cursor.getColumnIndex("contact_type")));
                                if (category == CATAGORY.OPERATOR) {
                                    String operator = cursor.getString(cursor
                                            .getColumnIndex("contact_operator"));
                                    String location = cursor.getString(cursor
                                            .getColumnIndex("contact_loc"));
                                    profile.setCountry(location);
                                    profile.setFax(operator);
                                    profile.setStreet(name);
                                    profile.setNickname(id);
                                    // Keys are trimmed so values that differ only by surrounding
                                    // spaces fall into one section.
                                    key = operator.trim();
                                } else if (category == CATAGORY.LOCATION) {
                                    String operator = cursor.getString(cursor
                                            .getColumnIndex("contact_operator"));
                                    String location = cursor.getString(cursor
                                            .getColumnIndex("contact_loc"));
                                    profile.setCountry(location);
                                    profile.setFax(operator);
                                    profile.setStreet(name);
                                    profile.setNickname(id);
                                    key = location.trim();
                                }
                            }

                            // a new group starts: close the previous header and add a new one
                            if (!key.equalsIgnoreCase(oldKey)) {
                                SectionHeader sectionHeader = new SectionHeader();
                                // Only consecutive rows with the same key, compared
                                // case-insensitively, share a header. A key that reappears after a
                                // different one starts a new section.
                                if (index == 0) {
                                    previousIndex = index;
                                } else {
                                    // Example with keys A, A, B: the header goes at 0 and rows at
                                    // 1 and 2, so index is 3 when B arrives. The count is 3 - 0 -
                                    // 1 = 2, and B's header goes at 3.
                                    int sectionCount = index - previousIndex - 1;
                                    SectionHeader previousHeader = (SectionHeader) loadedContacts
                                            .get(previousIndex);
                                    previousHeader.setItemCount(sectionCount);
                                    previousIndex = index;
                                }
                                index++;

                                sectionHeader.setTitle(key);
                                sectionHeader.setStartPosition(previousIndex);
                                loadedContacts.add(sectionHeader);

                                oldKey = key;

                            }
                            if (category == CATAGORY.ALPHABET) {
                                loadedContacts.add(row);
                            } else {
                                loadedContacts.add(profile);
                            }
                            i++;
                            // Counts the row just added, keeping index in step with
                            // loadedContacts.size().
                            index++;

                            if (query == null) {
                                // (i / max) * max gives back i, up to float rounding; for example,
                                // with i = 3 and max = 10, 0.3 * 10 gives 3. Progress therefore
                                // counts rows against the max set above.
                                publishProgress((int) (((float) i / max) * max));
                            }
                        } while (cursor.moveToNext());
                        // The last section is closed after the loop. Continuing A, A, B: the B row
                        // makes index 5, so its header at 3 gets 5 - 3 - 1 = 1.
                        if (index > 0) {
                            int sectionCount = index - previousIndex - 1;
                            SectionHeader previousHeader = (SectionHeader) loadedContacts
                                    .get(previousIndex);
                            previousHeader.setItemCount(sectionCount);
                        }

                        cursor.close();
                    }

                    if (database != null && database.isOpened()) {
                        database.close();
                    }
                    syncState = 500;
                    return true;
                } else {
                    // An empty result still counts as a successful load.
                    syncState = 500;
                    return true;
                }
            } catch (Exception e) {
                if (AppUtils.debugEnabled)
                    e.printStackTrace();
                // Any failure releases the guard and reports false, so no 2001 message is sent.
                syncState = 500;
                return false;
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                super.onProgressUpdate(values);
                // Progress and the title are applied only for full loads, matching when the dialog
                // was shown.
                if (query == null) {
                    progressDialog.setTitle(R.string.analyze);
                    progressDialog.setProgress(values[0]);
                }
            } catch (Exception e) {
            }

        }

        // can use UI thread here
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so the dialog can be dismissed directly.
            onLoaded(result);

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread; params are passed through but unused, since the query comes
            // from the outer field.
            return loadContacts(params);
        }

    }

}
