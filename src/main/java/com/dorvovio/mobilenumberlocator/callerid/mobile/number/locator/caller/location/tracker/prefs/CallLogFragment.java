/*
 * Shows the phone's call history from a local cache and lets the user filter it by call type,
 * search it, multi-select rows, tag them into groups, delete them or act on one number. Worker
 * threads do the database work: checkNewCallLogs copies new system call-log rows into
 * callinfotable and calldetail, queryCallLogs builds a new callLogs from callinfotable, and
 * loadGroupNames adds group names from quicktb. Each thread completes a task whose callback
 * updates the adapter, so a refresh chains query, then tags, then setItemsAndAds. The static
 * loadState, callTypeFilter and fragmentHidden, plus callLogs and filteredCalls, are the state
 * these paths share.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.CallLogAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.TagAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.customview.SearchView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ActionListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ItemEventListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PositionListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.SearchListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.CallerDetails;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactEntry;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.KeyValue;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AnalyticsLogger;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ColorUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ContactAppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.PhoneNumberResolver;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogMapActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogStaticsCall;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoNumLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Call log management
 */
public class CallLogFragment extends Fragment implements com.facebook.ads.NativeAdsManager.Listener, SearchListener {

    /**
     * Written by onHiddenChanged and read by onResume, which skips the reload while the fragment
     * is hidden. Being static, the value is shared by every instance and survives re-creation.
     */
    private static boolean fragmentHidden;
    /**
     * Load flag: 600 is stored when queryCallLogs, checkNewCallLogs or a delete starts, and 500
     * again by their completion code. onQueryChanged ignores typing while it is 600, and the
     * delete progress dialog swallows Back whenever it is not 500.
     */
    private static int loadState = 500;
    /**
     * Menu filter index, 0 to 6, picked in onOptionsItemSelected. It is passed to queryCallLogs on
     * every reload and used by onCreateOptionsMenu to re-check the matching item. Being static,
     * the chosen filter outlives this instance.
     */
    private static int callTypeFilter;
    private View rootView;
    private ActionListener appBarListener;
    /**
     * Number, name, photo, carrier field and operator logo of the row last opened by
     * showOperationsPopup. performOperation and openMap act on these copies rather than on the
     * list, so a later list rebuild does not change what they act on.
     */
    private String selectedNumber, selectedName, selectedPhoto,
            selectedState, operatorLogo;
    /**
     * Master list of cached entries, built anew on a worker thread by queryCallLogs, swapped in on
     * the UI thread and given tags by loadGroupNames. Outside search, adapter positions index into
     * it, and each entry's isHidden flag marks it as selected in multi-select mode.
     */
    private List<CallerDetails> callLogs;
    /**
     * Search results filled by onQueryChanged. While searchMode is on and this list is not empty,
     * adapter positions index into it instead of callLogs.
     */
    private List<CallerDetails> filteredCalls;
    private ProgressDialog refreshDialog;
    /**
     * Mirrors the display_calllog_logo preference. It is read before the adapter is built and read
     * again whenever the fragment is shown.
     */
    private boolean showLogo = false;
    /**
     * Mirrors the show_calllog_numbers preference. When true, queryCallLogs appends a condition on
     * NAME to the type selection and, for filters 3 and 4, switches to a full SELECT statement.
     */
    private boolean showNumbers;
    private AppPreferences prefs;
    /**
     * Tag list of the row whose group dialog is open. The tag listener removes entries from it,
     * and the dismiss listener stores it back on the row.
     */
    private List<String> groupNames;
    private AppCompatCheckBox selectAllBox;
    /**
     * Number of entries currently marked selected. It drives the text of selectAllBox; for example
     * 3 selected out of 12 formats R.string.selected with 3 and 12.
     */
    private int selectedCount = 0;
    private RecyclerView callLogList;
    /**
     * True while search or multi-select is active. The fling listener returns early while it is
     * set, and isFilterActive exposes it to the host.
     */
    private boolean filterActive = false;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TagAdapter groupAdapter;
    /**
     * Number of delete steps chosen through confirmDelete's checkboxes. DeleteCallLogsTask divides
     * 100 by it to report progress and resets it to 0 when it finishes.
     */
    private int pendingDeleteSteps;
    /**
     * Set when every delete option is checked. On its own it enables the phone-log, app-log and
     * history steps in DeleteCallLogsTask.
     */
    private boolean deleteCallLogs;
    /**
     * Per-option delete flags, driven by the checkbox listeners in confirmDelete and reset each
     * time that dialog opens. DeleteCallLogsTask reads them on its worker thread.
     */
    private boolean deleteAppLogs = false;
    private boolean deleteHistory = false;
    private boolean deletePhoneLogs = false;
    private boolean deleteSms = false;
    /**
     * Held so the row listeners inside showActionDialog can dismiss this dialog after the choice
     * is made.
     */
    private android.support.v7.app.AlertDialog popupDialog;
    /**
     * Held so the tag listener can dismiss the group dialog once the last tag has been removed.
     */
    private android.support.v7.app.AlertDialog groupDialog;
    private SearchView searchView;
    /**
     * True between opening the search view and closing it. It decides whether adapter positions
     * refer to filteredCalls or to callLogs.
     */
    private boolean searchMode = false;
    private LinearLayout adLayout;
    private RelativeLayout selectTopLayout;
    private ImageView closeButton;
    private CallLogAdapter callLogAdapter;
    /**
     * True while multi-select is active. onSearchClosed and handleBackPress use it to end search
     * without dropping the selection.
     */
    private boolean selectingItems = false;
    /**
     * String resource shown as the action-bar title. It changes with the filter menu and is
     * applied by onCreateView and reloadFiltered.
     */
    private int titleRes = R.string.allcall;
    /**
     * Built in onCreateView from the placement_id resource, with this fragment registered as its
     * listener. It is passed along with every list given to the adapter.
     */
    private com.facebook.ads.NativeAdsManager nativeAdsManager;

    /**
     * Reads the logo preference and creates nativeAdsManager before setupViews, because the
     * CallLogAdapter built there takes both. Only after that are the lists created and the cached
     * entries loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Keeps this instance, with its lists and flags, across activity re-creation. onCreateView
        // still runs each time and rebuilds every view and the adapter.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.calllog_mainlay, container, false);
        prefs = AppPreferences.getInstance(getActivity());
        showLogo = prefs.getBoolean("display_calllog_logo", false);
        nativeAdsManager = new com.facebook.ads.NativeAdsManager(getActivity(), getActivity().getResources().getString(R.string.placement_id), 1);
        nativeAdsManager.setListener(this);
        nativeAdsManager.loadAds();

        setupViews();

        callLogs = new ArrayList<>();
        filteredCalls = new ArrayList<>();
        adLayout = (LinearLayout) rootView.findViewById(R.id.adlayout);
        // Reads only the local cache. New system call-log rows are copied in later by
        // reloadCallLogs, from onResume or onHiddenChanged.
        initCallLogs();


        // Any failure from the cast or from a missing action bar is ignored, leaving the title
        // unchanged.
        if (getActivity() != null && titleRes != 0)
            try {
                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle
                        (titleRes);
            } catch (Exception ignored) {
            }
        return rootView;
    }

    /**
     * Loads every call type (filter 0) on a worker thread. The callback then hands the list to the
     * adapter, refreshes the menu, and shows the empty view when nothing was cached. Only a
     * non-empty list goes on to refreshAdapter for group tags.
     */
    private void initCallLogs() {
        queryCallLogs(null, 0).
                addOnCompleteListener(this.getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        // queryCallLogs stores 600 but never restores it itself, so this callback
                        // is what lets search work again.
                        loadState = 500;
                        callLogAdapter.setItemsAndAds(callLogs, nativeAdsManager);
                        if (callLogs.size()
                                == 0) {
                            getActivity().supportInvalidateOptionsMenu();
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText(R.string.no_calls);
                        } else {
                            getActivity().supportInvalidateOptionsMenu();
                            emptyLayout.setVisibility(View.GONE);
                            refreshAdapter();
                        }
                    }
                });
    }

    /**
     * Loads group tags for callLogs on a worker thread, then re-submits the list so the tags
     * appear. It runs after every successful query and after group changes, so tags always reflect
     * quicktb at that moment.
     */
    private void refreshAdapter() {
        loadGroupNames().
                addOnCompleteListener(CallLogFragment.this.getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        loadState = 500;
                        callLogAdapter.setItemsAndAds(callLogs, nativeAdsManager);
                    }
                });
    }


    /**
     * Lets the host see whether search or multi-select is currently active.
     */
    public boolean isFilterActive() {
        return filterActive;
    }


    /**
     * Dials directly only when the CALL_PHONE permission is granted. Otherwise it shows a toast
     * and does not ask for the permission.
     */
    private void callNumber(String contactNumber) {
        if (android.support.v4.content.PermissionChecker.checkSelfPermission(getActivity(),
                "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
            AnalyticsLogger.logContentSelection(getActivity(), "Call", "Call", "OutGoing", "CallLog");
            // A raw '#' would start the fragment of the tel: URI and cut the number there, so
            // numbers that contain it go through AppUtils.encodeHash first.
            if (contactNumber != null && contactNumber.contains("#")) {
                contactNumber = AppUtils.encodeHash(contactNumber);
            }
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + contactNumber));
            startActivity(callIntent);
        } else {
            Toast.makeText(getActivity(), "Please enable the Call Permission", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view and listener and builds the adapter, relying on showLogo and nativeAdsManager
     * already being set. Positions passed to the item listener refer to filteredCalls when
     * searching with results, and to callLogs otherwise.
     */
    private void setupViews() {
        rootView.findViewById(R.id.calllay_top_layout).setBackgroundResource(ThemeUtils.whiteCircleColor);
        callLogList = (RecyclerView)
                rootView.findViewById(R.id.calllog_rcy_view);
        callLogList.addItemDecoration(new org.solovyev.android.views.llm.DividerItemDecoration(getResources().getDrawable(R.drawable.dividerlistview), true, true));

        selectAllBox = (AppCompatCheckBox) rootView.findViewById(R.id.select_all);
        selectTopLayout = (RelativeLayout) rootView.findViewById(R.id.custom_lay_top);

        closeButton = (ImageView) rootView.findViewById(R.id.close_toolbar);
        emptyText = (TextView) rootView.findViewById(R.id.emptytext);

        searchView = (SearchView) rootView.findViewById(R.id.custom_contact_search);
        searchView.setHintText(getString(R.string.search_calllogs));
        searchView.setListner(this);

        // Sets filterActive and searchMode around opening the search view, so the fling listener
        // stops and row taps resolve against filteredCalls.
        rootView.findViewById(R.id.search_toolbar_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterActive = true;
                searchView.openSearch();
                searchMode = true;
            }
        });

        // Collects the numbers of all selected entries (isHidden true), skipping null numbers.
        // With none selected it only shows an info dialog. For example, three selected rows, one
        // without a number, give a list of two numbers for confirmDelete.
        rootView.findViewById(R.id.delete_toolbar_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> selectedList = new ArrayList<>();
                for (CallerDetails callerDetails : callLogs) {
                    if (callerDetails != null && callerDetails.isHidden()) {
                        String number = callerDetails.getRegion();
                        if (number != null) {
                            selectedList.add(number);
                        }
                    }
                }
                if (selectedList.size() == 0) {
                    android.support.v7.app.AlertDialog.Builder bld = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    bld.setTitle(R.string.delete_call);
                    bld.setMessage(R.string.deleted_sel);
                    bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    android.support.v7.app.AlertDialog dialog = bld.create();
                    dialog.show();
                    ThemeUtils.tintDecorView(dialog, ThemeUtils.backgroundCardColor);
                    return;
                } else {
                    confirmDelete(selectedList);
                }
            }
        });

        // Uses the same selection scan as delete but passes whole entries, so addToGroup can store
        // the name, photo and association with each number.
        rootView.findViewById(R.id.add_group_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<CallerDetails> selectedList = new ArrayList<>();
                for (CallerDetails callerDetails : callLogs) {
                    if (callerDetails != null && callerDetails.isHidden()) {
                        selectedList.add(callerDetails);
                    }
                }
                if (selectedList.size() == 0) {
                    android.support.v7.app.AlertDialog.Builder bld = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    bld.setTitle(R.string.name_to_group);
                    bld.setMessage(R.string.calllog_sel);
                    bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    android.support.v7.app.AlertDialog dialog = bld.create();
                    dialog.show();
                    ThemeUtils.tintDecorView(dialog, ThemeUtils.backgroundCardColor);
                    return;
                } else {
                    showGroupPicker(selectedList);
                }
            }
        });
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.call_emptylayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        callLogList.setLayoutManager(linearLayoutManager);
        callLogList.setHasFixedSize(true);

        callLogList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            boolean longFling = false;

            /**
             * Tracks fast vertical flings on long lists; the fling is never consumed.
             *
             * @param velocityX horizontal component
             * @param velocityY vertical component
             * @return always false
             */
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (filterActive || callLogs == null || callLogs.size() <= 12)
                    return false;
                // A downward velocity above 1500 sets longFling and an upward one below -900
                // clears it. Anything in between, such as 1000, leaves the last value.
                if (velocityY > 1500) {
                    longFling = true;
                } else if (velocityY < -900) {
                    longFling = false;
                }

                return false;
            }
        });
        // Every later list change goes through setItemsAndAds with this same nativeAdsManager, so the
        // adapter always receives both together.
        callLogAdapter = new CallLogAdapter(showLogo, nativeAdsManager, getActivity());
        callLogAdapter.setDetailListener(new ItemEventListener() {
            @Override
            public void onItemClick(int position) {
                String contactNumber;
                if (searchMode && filteredCalls != null && filteredCalls.size() > 0) {
                    contactNumber = filteredCalls.get(position).getRegion();
                    if (searchView != null){
                        searchView.hideKeyboard();
                    }
                } else {
                    contactNumber = callLogs.get(position).getRegion();
                }
                if (contactNumber != null) {
                    callNumber(contactNumber);
                }
            }

            @Override
            public void onSelectionChanged(boolean selected, int position) {
                int originalSize;
                if( callLogs != null){
                    originalSize = callLogs.size();
                }else{
                    originalSize = 0;
                }

                if (!searchMode){
                    callLogs.get(position).setHidden(selected);
                    if (selected) {
                        selectedCount += 1;
                        if (selectedCount == originalSize) {
                            selectAllBox.setText(R.string.deselect_all);
                        }else{
                            String selectedFormat = getString(R.string.selected);
                            String selectedText = String.format(selectedFormat,selectedCount,originalSize);
                            selectAllBox.setText(selectedText);
                        }
                    } else {
                        selectedCount -= 1;
                        if (selectedCount == 0) {
                            selectAllBox.setText(R.string.select_all);
                        }else{
                            String selectedFormat = getString(R.string.selected);
                            String selectedText = String.format(selectedFormat,selectedCount,originalSize);
                            selectAllBox.setText(selectedText);
                        }

                    }
                }

            }

            @Override
            public void onPrimaryActionClick(int position) {
                if (appBarListener != null){
                    appBarListener.onPrimaryAction();
                }
                if(searchMode){
                    // Re-submits the search results so the positions shown still match
                    // filteredCalls while the dialog is open.
                    if (filteredCalls.size() > 0) {
                        callLogAdapter.setItemsAndAds(filteredCalls, nativeAdsManager);
                    }
                    showActionDialog(position);
                    searchView.hideKeyboard();
                }else {
                    selectingItems = true;
                    selectedCount = 1;
                    filterActive = true;
                    // The adapter switches to selection mode before the list is re-submitted
                    // below, so the checked row is drawn in that mode.
                    callLogAdapter.enterSelectionMode();
                    callLogs.get(position).setHidden(true);
                    int originalSize;
                    if( callLogs != null){
                        originalSize = callLogs.size();
                    }else{
                        originalSize = 0;
                    }
                    String selectedFormat = getString(R.string.selected);
                    String selectedText = String.format(selectedFormat,selectedCount,originalSize);
                    selectAllBox.setText(selectedText);
                    callLogAdapter.setItemsAndAds(callLogs, nativeAdsManager);
                    selectTopLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemLongClick(int position) {

                showGroupsDialog(position);
            }

            @Override
            public void onTagClick(int position) {
                String contactNumber;
                if (searchMode && filteredCalls.size()>0) {
                    contactNumber = filteredCalls.get(position).getRegion();
                    filteredCalls.get(position).getCountry();
                    filteredCalls.get(position).getAddress();
                    filteredCalls.get(position).getDisplayName();
                    searchView.hideKeyboard();
                } else {
                    contactNumber = callLogs.get(position).getRegion();
                    callLogs.get(position).getCountry();
                    callLogs.get(position).getAddress();
                    callLogs.get(position).getDisplayName();
                }
                if (contactNumber != null) {
                    Intent intent = new Intent(getActivity(), CallerInfoNumLogs.class);
                    intent.putExtra("number", contactNumber);
                    AppUtils.decrementAdsCounter();
                    startActivity(intent);
                    if(searchMode){
                        searchView.closeSearch();
                    }
                }
            }

            @Override
            public void onSecondaryActionClick(int position) {
                showOperationsPopup(position);
            }
        });
        // Marks or clears every entry in callLogs, not only the visible search results, and sets
        // the count to the list size or to 0. It also fires when clearSelection unchecks the box
        // in code, which resets the count and label.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                for (CallerDetails callerDetails : callLogs) {
                    callerDetails.setHidden(isChecked);
                }
                callLogAdapter.setItemsAndAds(callLogs, nativeAdsManager);
                if (isChecked) {
                    selectedCount = callLogs.size();
                    selectAllBox.setText(R.string.deselect_all);
                } else {
                    selectedCount = 0;
                    selectAllBox.setText(R.string.select_all);
                }
            }
        });
        // Leaves multi-select and clears every mark.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
            }
        });
        callLogList.setAdapter(callLogAdapter);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        fragmentHidden = hidden;
        if (hidden) {
            if (searchMode) {
                searchView.closeSearch();
            }
        } else {
            boolean newVal = prefs.getBoolean("display_calllog_logo", false);
            if (newVal != showLogo) {
                // The adapter gets the new logo flag before showLogo is updated, so the comparison
                // above reacts to a change only once.
                callLogAdapter.setItemsAndIcons(callLogs,newVal);
                showLogo = newVal;
            }
            // The list is rebuilt only when new rows were actually copied.
            reloadCallLogs();

        }
    }

    /**
     * Shows the row's group names in a horizontal staggered grid; a row with no tags opens
     * nothing. Tapping a tag removes the contact from that group, both in quicktb and in the
     * dialog.
     */
    private void showGroupsDialog(final int position) {
        groupNames = new ArrayList<String>();
        if (searchMode && filteredCalls.size() > 0) {
            groupNames = filteredCalls.get(position).getTags();
            if (searchView != null){
                searchView.hideKeyboard();
            }
        } else {
            groupNames = callLogs.get(position).getTags();
        }
        if (groupNames == null || groupNames.size() == 0)
            return;
        android.support.v7.app.AlertDialog.Builder bld = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View dialogView = ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tag_group_dialoglay, null);
        bld.setTitle("Member of groups");
        RecyclerView groupRecycler = (RecyclerView) dialogView.findViewById(R.id.tag_group_rcy);
        int span;
        // The span count is the number of rows in the horizontal grid: 1 for fewer than 3 tags, 2
        // for 3 to 6, and 3 for 7 or more. For example, 5 tags give 2 rows.
        if (groupNames.size() < 3)
            span = 1;
        else if (groupNames.size() < 7)
            span = 2;
        else
            span = 3;
        groupRecycler.setLayoutManager(new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.HORIZONTAL));
        groupAdapter = new TagAdapter();
        groupAdapter.setTagListener(new PositionListener() {
            // Deletes the group link in the database first, then drops the tag from the shown
            // list. Once the list is empty the dialog closes.
            @Override
            public void onPositionChanged(int tagPosition) {
                String groupToRemove = groupNames.get(tagPosition);
                String contactNumber, contactName;
                if (searchMode && filteredCalls.size() > 0) {
                    contactNumber = filteredCalls.get(position).getRegion();
                    contactName = filteredCalls.get(position).getCountry();
                } else {
                    contactNumber = callLogs.get(position).getRegion();
                    contactName = callLogs.get(position).getCountry();
                }
                removeFromGroup(groupToRemove,contactNumber, contactName);
                groupNames.remove(tagPosition);
                if (groupNames == null || groupNames.size() == 0){
                    groupAdapter.setTags(groupNames);
                    groupDialog.dismiss();
                }else{
                    groupAdapter.setTags(groupNames);
                }
            }
        });
        groupAdapter.setTags(groupNames);
        groupRecycler.setAdapter(groupAdapter);
        bld.setView(dialogView);
        // On close the edited tag list is stored back on the row and the list is re-submitted.
        // refreshAdapter then reloads tags for all rows from quicktb.
        bld.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (searchMode && filteredCalls.size() > 0) {
                    filteredCalls.get(position).setTags(groupNames);
                    callLogAdapter.setItemsAndAds(filteredCalls, nativeAdsManager);
                }else {
                    callLogs.get(position).setTags(groupNames);
                    callLogAdapter.setItemsAndAds(callLogs, nativeAdsManager);
                }
                refreshAdapter();
            }
        });
        // Assigned before show so the tag listener can reach it.
        groupDialog = bld.create();
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.show();
        ThemeUtils.tintDecorView(groupDialog, ThemeUtils.backgroundCardColor);
    }

    /**
     * Deletes quicktb rows linking the number to groupName. The number is matched by suffix or
     * exactly, so stored forms with or without a prefix are found. Only the group named Pinned
     * sets contactPlace to 3, which deletes regardless of qcontact_place; every other group uses
     * place 0.
     */
    private void removeFromGroup(String groupName, String contactNumber, String contactName) {
        final CallerDatabase dbHelper = new CallerDatabase(
                getActivity());

        if (dbHelper != null && !dbHelper.isOpened()) {
            dbHelper.getWritableDb();
        }
        String findNumber;
        // A leading + loses its first three characters and a leading 0 loses its first one. Both
        // +441234567 and 01234567 become 1234567, which LIKE '%1234567' then matches.
        if (contactNumber != null && contactNumber.startsWith("+")) {
            findNumber = contactNumber.substring(3);
        } else if (contactNumber != null && contactNumber.startsWith("0")) {
            findNumber = contactNumber.substring(1);
        } else {
            findNumber = contactNumber;
        }
        int contactPlace = 0;
        if (groupName != null && groupName.equals("Pinned")) {
            contactPlace = 3;
        } else {
            contactPlace = 0;
        }
        if (contactPlace == 3){
            dbHelper.deleteRows(
                    "quicktb",
                    "( qcontact_number LIKE ? OR qcontact_number = ? ) AND qcontact_group = ?",
                    new String[]{"%" + findNumber, String.valueOf(contactNumber), String.valueOf(groupName)});
        }else if (contactName != null) {
            if (contactPlace == 0) {
                dbHelper.deleteRows(
                        "quicktb",
                        "( qcontact_number LIKE ? OR qcontact_number = ? ) AND qcontact_group = ? AND qcontact_place = 0",
                        new String[]{"%" + findNumber, String.valueOf(contactNumber), String.valueOf(groupName)});
            } else {
                dbHelper.deleteRows(
                        "quicktb",
                        "( qcontact_number LIKE ? OR qcontact_name = ? ) AND (qcontact_group = ?  AND qcontact_place = 1 )",
                        new String[]{"%" + findNumber, contactName, String.valueOf(groupName)});
            }
        } else {
            if (contactPlace == 0) {
                dbHelper.deleteRows(
                        "quicktb",
                        "qcontact_number = ?  AND qcontact_group =  ? AND qcontact_place = ' 0 '",
                        new String[]{String.valueOf(contactNumber), String.valueOf(groupName)});
            } else {
                dbHelper.deleteRows(
                        "quicktb",
                        "qcontact_number = ?  AND qcontact_group =  ? AND qcontact_place = ' 1 '",
                        new String[]{String.valueOf(contactNumber), String.valueOf(groupName)});
            }
        }
        // Each method opens its own CallerDatabase and closes it before returning, so nothing
        // keeps the database open between calls.
        if (dbHelper != null && dbHelper.isOpened()) {
            dbHelper.close();
        }
    }

    /**
     * Two-row dialog used during search: the first row deletes the number and the second adds the
     * entry to a group. Each row's view id holds the choice (0 or 1) and its tag holds the list
     * position, so one listener serves both rows.
     */
    private void showActionDialog(final int index) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(
                R.layout.fill_predict_contacts, null);
        LinearLayout choiceLayout = (LinearLayout) dialogView
                .findViewById(R.id.fill_number_lay);
        for (int i = 0; i < 2; i++) {
            View childLay = layoutInflater.inflate(
                    R.layout.number_fill_layout, null);
            TextView choiceText = (TextView) childLay.findViewById(R.id.number_txt);
            if (i == 0) {
                choiceText.setText(R.string.delete_call);
            } else {
                choiceText.setText(R.string.add_new_group);
            }
            choiceText.setId(i);
            choiceText.setTag(index);
            choiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int choice = view.getId();
                    // Reads the position back from the tag rather than from the captured index;
                    // both hold the same value.
                    int position = (Integer) view.getTag();
                    if (choice == 0) {
                        String number;
                        List<String> list = new ArrayList<>();
                        if (searchMode && filteredCalls.size() > 0) {
                            number = filteredCalls.get(position).getRegion();
                            list.add(number);
                        } else {
                            number = callLogs.get(position).getRegion();
                            list.add(number);
                        }
                        confirmDelete(list);
                    } else {
                        List<CallerDetails> detailsList = new ArrayList<>();
                        CallerDetails details;
                        if (searchMode && filteredCalls.size() > 0) {
                            details = filteredCalls.get(position);
                            detailsList.add(details);
                        } else {
                            details = callLogs.get(position);
                            detailsList.add(details);
                        }
                        showGroupPicker(detailsList);
                    }
                    // Dismissed after the follow-up dialog has been opened.
                    popupDialog.dismiss();
                }
            });
            choiceLayout.addView(childLay);
        }
        builder.setView(dialogView);
        popupDialog = builder.create();
        popupDialog.show();
        ThemeUtils.tintDecorView(popupDialog, ThemeUtils.backgroundCardColor);
    }

    /**
     * Lists the distinct non-empty group names with qcontact_place 0 from quicktb, plus a final
     * add-new-group item. Picking that item opens showAddGroupDialog, and any other item calls
     * addToGroup with the chosen name. With no groups stored, the add dialog opens directly.
     */
    private void showGroupPicker(final List<CallerDetails> callerDetailsList) {
        final CallerDatabase dbHelper = new CallerDatabase(getActivity());
        if (dbHelper != null && !dbHelper.isOpened()) {
            dbHelper.getWritableDb();
        }
        final List<CharSequence> groupList = new ArrayList<>();
        Cursor cursor = dbHelper
                .selectRaw("SELECT DISTINCT qcontact_group FROM quicktb WHERE qcontact_place = 0");
        String columnValue;
        List<String> allGroups = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            int columnIndex = cursor.getColumnIndex("qcontact_group");
            do {
                columnValue = cursor.getString(columnIndex);
                if (columnValue != null && columnValue.length() > 0) {
                    allGroups.add(columnValue);
                }
            } while (cursor.moveToNext());
            // The cursor and database are closed before the dialog shows, because the choice is
            // acted on later and addToGroup opens its own connection.
            cursor.close();
            dbHelper.close();
            groupList.clear();
            groupList.addAll(allGroups);
            // Appended last, so the existing groups keep their positions at the top of the list.
            groupList.add(getActivity().getString(R.string.add_new_group));
            if (groupList.size() != 0) {
                final CharSequence[] items = groupList
                        .toArray(new CharSequence[groupList.size()]);
                android.support.v7.app.AlertDialog.Builder dlgAlert = new android.support.v7.app.AlertDialog.Builder(
                        getActivity());
                dlgAlert.setTitle(R.string.name_to_group);
                dlgAlert.setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (items[which].equals(getActivity().getString(R.string.add_new_group))) {
                                    showAddGroupDialog(false, callerDetailsList);
                                } else {
                                    addToGroup(items[which].toString(),
                                            callerDetailsList);
                                }
                                dialog.dismiss();
                            }
                        });
                android.support.v7.app.AlertDialog dialog = dlgAlert.create();
                dialog.show();
                ThemeUtils.tintDecorView(dialog,ThemeUtils.
                        backgroundCardColor);
                return;
            }
            showAddGroupDialog(false, callerDetailsList);
            return;
        }
        // Reached only when the query returned no cursor or no rows.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (dbHelper != null && dbHelper.isOpened()) {
            dbHelper.close();
        }

        if (allGroups != null && allGroups.size() > 0) {
            groupList.clear();
            groupList.addAll(allGroups);
            groupList.add(getActivity().getString(R.string.add_new_group));
        } else {
            groupList.clear();
        }
        // With no groups the picker would hold only the add item, so the name dialog opens
        // directly.
        if (groupList.size() == 0){
            showAddGroupDialog(false, callerDetailsList);
            return;
        }

        final CharSequence[] items = groupList
                .toArray(new CharSequence[groupList.size()]);
        android.support.v7.app.AlertDialog.Builder dlgAlert = new android.support.v7.app.AlertDialog.Builder(
                getActivity());
        dlgAlert.setTitle(R.string.name_to_group);
        dlgAlert.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        if (items[which].equals(getActivity().getString(R.string.add_new_group))) {
                            showAddGroupDialog(false, callerDetailsList);
                        } else {
                            addToGroup(items[which].toString(),
                                    callerDetailsList);
                        }
                        dialog.dismiss();
                    }
                });
        android.support.v7.app.AlertDialog dialog = dlgAlert.create();
        dialog.show();
        ThemeUtils.tintDecorView(dialog,ThemeUtils.
                backgroundCardColor);

    }


    /**
     * Asks for a new group name. Done with an empty field closes this dialog and opens a fresh one
     * with an error on the field, repeating until a name is given or Cancel is pressed. A
     * non-empty name goes straight to addToGroup.
     */
    public void showAddGroupDialog(boolean hasError,
                                   final List<CallerDetails> callerDetailsList) {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View dialogView = (getActivity()).getLayoutInflater().inflate(R.layout.add_group_dialoglayout, null);
        alert.setView(dialogView);
        final EditText groupName = (EditText) dialogView.findViewById(R.id.group_name);
        alert.setTitle(R.string.add_group);
        if (hasError) {
            groupName.setError(getActivity().getResources().getString(R.string.warning_group));
        }
        alert.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                String newGroupName = groupName.getText().toString();
                if (newGroupName == null || TextUtils.isEmpty(newGroupName)) {
                    dialog.dismiss();
                    showAddGroupDialog(true, callerDetailsList);
                } else {
                    addToGroup(newGroupName, callerDetailsList);
                    dialog.dismiss();
                }
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog alertDialog = alert.create();
        alertDialog.show();
        ThemeUtils.tintDecorView(alertDialog,ThemeUtils.
                backgroundCardColor);
    }

    /**
     * Adds each entry to groupName in quicktb with place 0, storing the name, photo and
     * association only when present. An entry already linked to that group by number is skipped,
     * so repeating the action adds no duplicates. Afterwards it reloads tags and leaves whichever
     * mode started the grouping.
     */
    private void addToGroup(String groupName,
                            List<CallerDetails> callerDetailsList) {
        final CallerDatabase dbHelper = new CallerDatabase(getActivity());
        if (dbHelper != null && !dbHelper.isOpened()) {
            dbHelper.getWritableDb();
        }
        for (CallerDetails callerDetails : callerDetailsList) {
            ContentValues cv = new ContentValues();
            if (callerDetails.getCountry() != null) {
                cv.put("qcontact_name", callerDetails.getCountry());
            }
            if (callerDetails.getAddress() != null) {
                cv.put("qcontact_photo", callerDetails.getAddress());
            }
            if (callerDetails.getDisplayName() != null) {
                cv.put("qcontact_association", callerDetails.getDisplayName());
            }

            cv.put("qcontact_group", groupName);
            cv.put("qcontact_place", 0);
            String contactNumber = callerDetails.getRegion();

            // Uses the same normalisation as removeFromGroup: +441234567 and 01234567 both become
            // 1234567 for the suffix match.
            String findNumber;
            if (contactNumber != null && contactNumber.startsWith("+")) {
                findNumber = contactNumber.substring(3);
            } else if (contactNumber != null && contactNumber.startsWith("0")) {
                findNumber = contactNumber.substring(1);
            } else {
                findNumber = contactNumber;
            }
            Cursor mCursor;
            // Values are quoted through DatabaseUtils.sqlEscapeString because they are
            // concatenated into the selection. The group name must match exactly.
            if (findNumber != null)
                mCursor = dbHelper.queryWithArg(
                        "quicktb",
                        "(qcontact_number LIKE "
                                + DatabaseUtils.sqlEscapeString("%" + findNumber)
                                + " OR qcontact_number = "
                                + DatabaseUtils.sqlEscapeString(contactNumber) + " ) AND (qcontact_group == " + DatabaseUtils.sqlEscapeString(groupName) + " )"
                        ,null);
            else
                mCursor = dbHelper.queryWithArg(
                        "quicktb",
                        "qcontact_number = " + contactNumber + " AND qcontact_group == " + DatabaseUtils.sqlEscapeString(groupName) + " "
                        ,null);
            cv.put("qcontact_number", contactNumber);
            // insert only when the number is not yet in this group
            if (mCursor == null || !mCursor.moveToFirst()) {
                dbHelper.insertRow("quicktb", cv);
            }
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            cv.clear();
        }
        if (dbHelper != null && dbHelper.isOpened()) {
            dbHelper.close();
        }
        // Reloads tags from quicktb so the new group shows on the rows.
        refreshAdapter();
        // When search started the grouping through the action dialog, search is closed. Otherwise
        // multi-select ends and its bar is hidden. Both paths reset the count and filterActive and
        // notify the host.
        if (searchMode) {
            selectedCount = 0;
            filterActive = false;
            searchMode = false;
            searchView.hideKeyboard();
            searchView.closeSearch();
            if (appBarListener != null)
                appBarListener.onDismiss();

        } else {
            selectedCount = 0;
            filterActive = false;
            selectingItems = false;
            selectTopLayout.setVisibility(View.GONE);
            if (appBarListener != null)
                appBarListener.onDismiss();
            callLogAdapter.exitSelectionMode();
        }

    }

    /**
     * Asks which stores to clear for the given numbers and starts DeleteCallLogsTask on Done. The
     * flags and step count are reset each time, then grow or shrink as boxes change. Cancel
     * deletes nothing.
     */
    private void confirmDelete(final List<String> list) {
        AppUtils.decrementAdsCounter();
        android.support.v7.app.AlertDialog.Builder bld = new android.support.v7.app.AlertDialog.Builder(
                getActivity());
        bld.setTitle(
                getActivity().getResources().getString(R.string.delete_call) + "?");
        deleteCallLogs = false;
        deleteAppLogs = false;
        deletePhoneLogs = false;
        deleteHistory = false;
        deleteSms = false;
        // From KitKat on the SMS option is hidden, and its flag starts set.
        if (AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT) {
            deleteSms = true;
        }
        pendingDeleteSteps = 0;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View checkView = layoutInflater.inflate(
                R.layout.options_delete_logs, null);
        final AppCompatCheckBox allBox = (AppCompatCheckBox) checkView.findViewById(R.id.delete_alllogs);
        final AppCompatCheckBox appLogsBox = (AppCompatCheckBox) checkView.findViewById(R.id.delete_applogs);
        final AppCompatCheckBox phoneLogsBox = (AppCompatCheckBox) checkView.findViewById(R.id.delete_phonelogs);
        final AppCompatCheckBox historyBox = (AppCompatCheckBox) checkView.findViewById(R.id.delete_history);
        final AppCompatCheckBox smsBox = (AppCompatCheckBox) checkView.findViewById(R.id.delete_sms);
        if (AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT) {
            smsBox.setVisibility(View.GONE);
        }
        // setChecked on the child boxes fires their change listeners first, which move the flags
        // and counts. The fixed assignment afterwards sets the final count: 3 steps from KitKat
        // on, 4 before, or 0 when unchecked.
        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    appLogsBox.setChecked(true);
                    phoneLogsBox.setChecked(true);
                    historyBox.setChecked(true);
                    deleteCallLogs = true;
                    smsBox.setChecked(true);
                    if (AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                        pendingDeleteSteps = 3;// no sms step from KitKat on
                    } else {
                        pendingDeleteSteps = 4;
                    }

                } else {
                    appLogsBox.setChecked(false);
                    phoneLogsBox.setChecked(false);
                    historyBox.setChecked(false);
                    smsBox.setChecked(false);
                    deleteCallLogs = false;
                    pendingDeleteSteps = 0;
                }
            }
        });
        // App logs cover two steps, so toggling this box adds or removes 2 and also sets the
        // phone-logs flag. If the other boxes are already checked, the count jumps to the full
        // value instead. Checking the all box from here does not run its click listener, so that
        // full count is set here directly.
        appLogsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton compoundButton,
                    boolean isChecked) {
                if (!isChecked) {
                    allBox.setChecked(false);
                    deleteCallLogs = false;
                    deleteAppLogs = false;
                    deletePhoneLogs = false;
                    pendingDeleteSteps--;// remove the allcalllogs
                    // from pending
                    // delete steps
                    pendingDeleteSteps--;// remove the applogs from
                    // pending delete steps
                } else {
                    if (phoneLogsBox.isChecked()
                            && historyBox.isChecked()
                            && (smsBox.isChecked() || AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT)) {
                        allBox.setChecked(true);
                        deleteAppLogs = true;
                        deletePhoneLogs = true;
                        deleteCallLogs = true;
                        if (AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            pendingDeleteSteps = 3; // no sms step from KitKat on
                        } else {
                            pendingDeleteSteps = 4;
                        }
                    } else {
                        pendingDeleteSteps++;
                        pendingDeleteSteps++;
                        deleteAppLogs = true;
                        deletePhoneLogs = true;
                    }

                }
            }
        });
        // Phone logs count as one step. From KitKat on, for example, checking app logs gives 2 and
        // phone logs gives 3; checking history then finds the set complete, checks the all box and
        // sets 3.
        phoneLogsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(
                    CompoundButton compoundButton,
                    boolean isChecked) {
                if (!isChecked) {
                    allBox.setChecked(false);
                    deleteCallLogs = false;
                    deletePhoneLogs = false;
                    pendingDeleteSteps--;// remove the allcalllogs
                    // from pending
                    // delete steps
                } else {
                    if (appLogsBox.isChecked()
                            && historyBox.isChecked()
                            && (smsBox.isChecked() || AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT)) {
                        allBox.setChecked(true);
                        deletePhoneLogs = true;
                        deleteCallLogs = true;
                        if (AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            pendingDeleteSteps = 3; // no sms step from KitKat on
                        } else {
                            pendingDeleteSteps = 4;
                        }
                    } else {
                        pendingDeleteSteps++;
                        deletePhoneLogs = true;
                    }

                }
            }
        });
        // History counts as one step. When app and phone logs are already checked, and SMS is
        // checked or not shown, it completes the set and checks the all box.
        historyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(
                    CompoundButton compoundButton,
                    boolean isChecked) {
                if (!isChecked) {
                    allBox.setChecked(false);
                    deleteCallLogs = false;
                    deleteHistory = false;
                    pendingDeleteSteps--;// remove the allcalllogs
                    // from pending
                    // delete steps
                } else {
                    if (appLogsBox.isChecked()
                            && phoneLogsBox.isChecked()
                            && (smsBox.isChecked() || AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT)) {
                        allBox.setChecked(true);
                        deleteHistory = true;
                        deleteCallLogs = true;
                        if (AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            pendingDeleteSteps = 3; // no sms step from KitKat on
                        } else {
                            pendingDeleteSteps = 4;
                        }
                    } else {
                        pendingDeleteSteps++;
                        deleteHistory = true;
                    }
                }
            }
        });
        // SMS is only shown before KitKat. Checking it last, with the other three boxes checked,
        // completes the set at 4 steps.
        smsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(
                    CompoundButton compoundButton,
                    boolean isChecked) {
                if (!isChecked) {
                    allBox.setChecked(false);
                    deleteCallLogs = false;
                    deleteSms = false;
                    pendingDeleteSteps--;// remove the allcalllogs
                    // from pending
                    // delete steps
                } else {
                    if (appLogsBox.isChecked()
                            && phoneLogsBox.isChecked()
                            && historyBox.isChecked()) {
                        allBox.setChecked(true);
                        deleteSms = true;
                        deleteCallLogs = true;
                        if (AppUtils.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                            pendingDeleteSteps = 3; // no sms step from KitKat on
                        } else {
                            pendingDeleteSteps = 4;
                        }
                    } else {
                        pendingDeleteSteps++;
                        deleteSms = true;
                    }

                }

            }
        });

        bld.setView(checkView);

        // The task gets the numbers captured when the dialog opened and reads the flags as they
        // are when it runs. The thread-pool executor keeps it from waiting behind other AsyncTasks
        // on the serial executor.
        bld.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new DeleteCallLogsTask(getActivity(), list).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        android.support.v7.app.AlertDialog dialog = bld.create();
        dialog.show();
        ThemeUtils.tintDecorView(dialog,ThemeUtils.
                backgroundCardColor);
    }

    /**
     * Copies any new system call-log rows, then requeries with the current filter only when
     * task.isComplete() is true, which it always is once the copy has finished.
     */
    private void reloadCallLogs() {
        checkNewCallLogs().addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Boolean> task) {
                if (task.isComplete())
                    reloadFiltered(callTypeFilter);
            }
        });
    }

    /**
     * Unmarks every entry and leaves multi-select. Unchecking selectAllBox fires its listener,
     * which resets the count and label when the box was checked.
     */
    private void clearSelection() {
        for (CallerDetails callerDetails : callLogs) {
            callerDetails.setHidden(false);
        }
        filterActive = false;
        selectingItems = false;
        selectAllBox.setChecked(false);
        callLogAdapter.exitSelectionMode();
        callLogAdapter.setItemsAndAds(callLogs, nativeAdsManager);
        if (appBarListener != null)
            appBarListener.onDismiss();
        selectTopLayout.setVisibility(View.GONE);
    }

    /**
     * Pulls new call-log rows every time the visible fragment resumes, and closes any search left
     * open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!fragmentHidden) {
            reloadCallLogs();
            if (searchMode) {
                searchView.closeSearch();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The host activity must implement ActionListener; any other host fails at once with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActionListener) {
            appBarListener = (ActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AppBarInterface");
        }
    }

    /**
     * Cleared so that callbacks arriving after detach do not reach the old activity; every use
     * checks for null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        appBarListener = null;
    }

    /**
     * Applies the current title, then requeries with the given filter. The callback updates the
     * adapter, menu and empty view, and loads tags only when the list is not empty.
     */
    private void reloadFiltered(int callFilter) {
        if (getActivity() != null && titleRes != 0)
            try {
                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle
                        (titleRes);
            } catch (Exception ignored) {
            }

        queryCallLogs(null, callFilter).addOnCompleteListener(getActivity(),
                new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        loadState = 500;
                        callLogAdapter.setItemsAndAds(callLogs, nativeAdsManager);
                        if (callLogs.size() == 0) {
                            getActivity().supportInvalidateOptionsMenu();
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText(R.string.no_calls);
                        } else {
                            getActivity().supportInvalidateOptionsMenu();
                            emptyLayout.setVisibility(View.GONE);
                            refreshAdapter();
                        }
                    }
                });
    }

    /**
     * Re-checks the menu item for callTypeFilter and the show-unknown item from preferences,
     * because the menu is rebuilt after every supportInvalidateOptionsMenu. Items are changed only
     * when they are checkable.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);

        switch (callTypeFilter) {
            case 0:
                if (menu.findItem(R.id.all_con).isCheckable()) {
                    menu.findItem(R.id.all_con).setChecked(true);
                }
                break;
            case 1:
                if (menu.findItem(R.id.menu_recv_call).isCheckable()) {
                    menu.findItem(R.id.menu_recv_call).setChecked(true);
                }
                break;
            case 2:
                if (menu.findItem(R.id.menu_dial_call).isCheckable()) {
                    menu.findItem(R.id.menu_dial_call).setChecked(true);
                }

                break;
            case 3:
                if (menu.findItem(R.id.menu_miss_call).isCheckable()) {
                    menu.findItem(R.id.menu_miss_call).setChecked(true);
                }
                break;
            case 4:
                if (menu.findItem(R.id.menu_recj_call).isCheckable()) {
                    menu.findItem(R.id.menu_recj_call).setChecked(true);
                }
                break;
            case 5:
                if (menu.findItem(R.id.menu_sms_send).isCheckable()) {
                    menu.findItem(R.id.menu_sms_send).setChecked(true);
                }
                break;
            case 6:
                if (menu.findItem(R.id.menu_sms_recv).isCheckable()) {
                    menu.findItem(R.id.menu_sms_recv).setChecked(true);
                }
                break;
        }
        // showNumbers is refreshed from preferences here, so the menu check and the next query
        // agree.
        if (prefs != null) {
            showNumbers = prefs.getBoolean("show_calllog_numbers", false);
            if (menu.findItem(R.id.menu_showunknown).isCheckable()) {
                if (showNumbers) {
                    menu.findItem(R.id.menu_showunknown).setChecked(true);
                } else {
                    menu.findItem(R.id.menu_showunknown).setChecked(false);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Spinner dialog for the refresh action. Its key listener returns true for Back, so Back
     * cannot close it and only the refresh callback dismisses it.
     */
    private void showProgressDialog() {
        refreshDialog = new ProgressDialog(getActivity());
        refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        refreshDialog.setMessage("Refreshing call logs");
        refreshDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        refreshDialog.show();
    }

    /**
     * Filter items set callTypeFilter and titleRes, then call reloadFiltered with that index.
     * Show-unknown toggles and saves its preference before requerying, and refresh syncs contact
     * data first. The event is always passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Search from the menu also notifies the host, then opens the view the same way
                // the toolbar button does.
                if (appBarListener != null)
                    appBarListener.onPrimaryAction();
                filterActive = true;
                searchView.openSearch();
                searchMode = true;
                break;
            case R.id.upload_data:
                if (appBarListener != null)
                    appBarListener.onSecondaryAction();
                break;
            case R.id.all_con:
                callTypeFilter = 0;
                titleRes = R.string.allcall;
                // The check mark toggles, but the filter is applied either way.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                reloadFiltered(0);
                break;
            case R.id.menu_recv_call:
                titleRes = R.string.recv_calls;
                callTypeFilter = 1;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                reloadFiltered(1);
                break;
            case R.id.menu_dial_call:
                callTypeFilter = 2;
                titleRes = R.string.dail_calls;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                reloadFiltered(2);
                break;
            case R.id.menu_miss_call:
                titleRes = R.string.miss_calls;
                callTypeFilter = 3;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                reloadFiltered(3);
                break;
            case R.id.menu_recj_call:

                callTypeFilter = 4;
                titleRes = R.string.recj_calls;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                reloadFiltered(4);
                break;
            case R.id.menu_sms_send:
                callTypeFilter = 5;
                titleRes = R.string.sent_sms;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                reloadFiltered(5);
                break;
            case R.id.menu_sms_recv:
                callTypeFilter = 6;
                titleRes = R.string.recv_sms;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                reloadFiltered(6);
                break;
            // Saved so onCreateOptionsMenu restores the check, and the requery reads the new
            // showNumbers.
            case R.id.menu_showunknown:
                if (item.isChecked()) {
                    item.setChecked(false);
                    showNumbers = false;
                } else {
                    item.setChecked(true);
                    showNumbers = true;
                }
                if (prefs != null) {
                    prefs.setBoolean("show_calllog_numbers", showNumbers);
                }
                reloadFiltered(callTypeFilter);
                break;
            case R.id.refresh_call_logs:
                // The progress dialog shows first. The sync's callback then requeries with the
                // current filter and dismisses it.
                showProgressDialog();
                syncContactInfo().addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        reloadFiltered(callTypeFilter);
                        if (refreshDialog != null && refreshDialog.isShowing()) {
                            refreshDialog.dismiss();
                        }
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sync operator, location and contact info for the available numbers
     */
    com.google.android.gms.tasks.Task<Void> syncContactInfo() {
        // Runs on a new thread and completes the returned task with null after the database is
        // closed. Callers chain their UI work on that completion.
        final com.google.android.gms.tasks.TaskCompletionSource<Void> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        Thread syncThr = new Thread(new Runnable() {
            @Override
            public void run() {
                final CallerDatabase dbHelper = new CallerDatabase(
                        getActivity());

                if (dbHelper != null && !dbHelper.isOpened()) {
                    dbHelper.getWritableDb();
                }
                // Each distinct number is looked up once, even when it has many call rows.
                String infoFetchQuery = " SELECT DISTINCT NUMBER FROM callinfotable";

                Cursor numberCursor = dbHelper.selectRaw(infoFetchQuery);

                if (numberCursor != null
                        && numberCursor.moveToFirst()) {
                    int numberIndex = numberCursor
                            .getColumnIndex("NUMBER");
                    // Both value sets are reused for every number and cleared after each update,
                    // so nothing from one number carries into the next.
                    ContentValues logEntryValues = new ContentValues();
                    ContentValues detailValues = new ContentValues();
                    do {
                        String logEntryNumber = numberCursor
                                .getString(numberIndex);
                        if (logEntryNumber != null) {
                            // The contact name and photo come from ContactAppUtils.getContactInfo,
                            // and the location and operator from PhoneNumberResolver.resolve.
                            KeyValue logEntryContactInfo = ContactAppUtils.getContactInfo(getActivity(), logEntryNumber);
                            String logEntryName = null;
                            String logEntryPhotoThumbnail = null;
                            if (logEntryContactInfo != null) {
                                logEntryName = logEntryContactInfo.getKey();
                                logEntryPhotoThumbnail = logEntryContactInfo.getValue();
                            }
                            if (logEntryPhotoThumbnail != null) {
                                logEntryValues.put("log_photo",
                                        logEntryPhotoThumbnail);
                            }
                            final ContactEntry entry = PhoneNumberResolver
                                    .resolve(logEntryNumber, getActivity());
                            logEntryValues.put("log_loc", entry.getName());
                            logEntryValues.put("log_operator", entry.getNumber());
                            // NAME is put into the callinfotable values even when no contact
                            // matched. calldetail below is only updated when a name was found.
                            logEntryValues.put("NAME", logEntryName);
                            if (logEntryName != null) {
                                detailValues.put("NAME", logEntryName);
                                if (logEntryPhotoThumbnail != null) {
                                    detailValues.put("recents_photo", logEntryPhotoThumbnail);
                                }
                                dbHelper.updateRows("calldetail",
                                        "NUMBER = ?", detailValues,
                                        logEntryNumber);
                                detailValues.clear();
                            }
                            // The NUMBER selection covers every callinfotable row for this number,
                            // not just one call.
                            dbHelper.updateRows("callinfotable",
                                    "NUMBER = ?", logEntryValues,
                                    logEntryNumber);
                            logEntryValues.clear();
                        }
                    } while (numberCursor.moveToNext());
                    numberCursor.close();
                }
                if (dbHelper.isOpened()) {
                    dbHelper.close();
                }
                taskSource.setResult(null);
            }
        });
        syncThr.start();
        return taskSource.getTask();
    }


    /**
     * Query the call logs
     *
     * @return the call logs from local cache
     */
    com.google.android.gms.tasks.Task<Void> queryCallLogs(String filter, int callFilter) {
        // Stored on the caller's thread before the worker starts, so search typing is ignored at
        // once. The completion callbacks restore 500.
        loadState = 600;
        final com.google.android.gms.tasks.TaskCompletionSource<Void> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        Thread queryThr = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final CallerDatabase dbHelper = new CallerDatabase(
                            getActivity());
                    if (dbHelper != null && !dbHelper.isOpened()) {
                        dbHelper.getWritableDb();
                    }
                    String queryString = null;
                    Cursor cursor = null;
                    // Filter 1 and 2 match that type, 3 matches 3 or 4, 4 matches 5 or 6, 5
                    // matches 200 and 6 matches 100. In the system call log, types 1 to 6 are
                    // incoming, outgoing, missed, voicemail, rejected and blocked. Index 0 leaves
                    // the selection null, so every row is listed.
                    switch(callFilter){
                        case 1:
                            queryString = "CALLTYPE = 1";
                            break;
                        case 2 :
                            queryString = "CALLTYPE = 2";
                            break;
                        case 3:
                            // With showNumbers, filters 3 and 4 build a full SELECT statement that
                            // is passed to rawQueryWithArgs. All other cases pass only a
                            // selection.
                            if (!showNumbers){
                                queryString = "(CALLTYPE = 3 OR CALLTYPE = 4)";
                            }else {
                                queryString = "SELECT  * FROM callinfotable WHERE (CALLTYPE = 3 OR CALLTYPE = 4) ";
                            }
                            break;
                        case 4:
                            if (!showNumbers){
                                queryString = "(CALLTYPE = 5 OR CALLTYPE = 6)";
                            }else {
                                queryString = "SELECT  * FROM callinfotable WHERE (CALLTYPE = 5 OR CALLTYPE = 6) ";
                            }
                            break;
                        case 5:
                            queryString = "CALLTYPE = 200";
                            break;
                        case 6:
                            queryString = "CALLTYPE = 100";
                            break;
                    }

                    // Filter 0 leaves queryString null, so no NAME condition is appended in that
                    // case.
                    if (showNumbers) {
                        if (queryString != null) {
                            queryString += " AND  (NAME is null OR NAME = ?)";
                        }
                        if (callFilter == 3 || callFilter == 4) {
                            cursor = dbHelper.rawQueryWithArgs(queryString, null);
                        }else
                            cursor = dbHelper.queryCallInfo("PLACENAME DESC",
                                    queryString);
                    } else {
                        cursor = dbHelper
                                .queryWithSingleArgOrder(
                                        "callinfotable", queryString,
                                        null, "PLACENAME DESC");
                    }
                    // Filled here and swapped in for callLogs on the UI thread, so the adapter
                    // and the row listeners never read a list that is being rebuilt.
                    final List<CallerDetails> freshLogs = new ArrayList<>();

                    // Column indexes are looked up once per query, before the row loop.
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex("NAME");
                        int associationIndex = cursor
                                .getColumnIndex("log_association");
                        int numberIndex = cursor.getColumnIndex("NUMBER");
                        int photoIndex = cursor
                                .getColumnIndex("log_photo");
                        int timeIndex = cursor.getColumnIndex("PLACENAME");
                        int typeIndex = cursor.getColumnIndex("CALLTYPE");
                        int simSlotIndex = cursor.getColumnIndex("log_simslot");
                        int locationIndex = cursor.getColumnIndex("log_loc");
                        int operatorIndex = cursor.getColumnIndex("log_operator");


                        do {
                            boolean isUnique = true;
                            String logNumber = cursor
                                    .getString(numberIndex);
                            int callSize = 0;
                            if (freshLogs != null) {
                                callSize = freshLogs.size();
                            }
                            for (int index = 0; index < callSize; index++) {
                                isUnique = isUnique && !PhoneNumberUtils.compare(logNumber, freshLogs.get(index).getRegion());
                            }
                            if (isUnique) {
                                String logId = cursor
                                        .getString(associationIndex);
                                String logName = cursor
                                        .getString(nameIndex);
                                String logPhoto = cursor
                                        .getString(photoIndex);
                                String logPlace = cursor
                                        .getString(timeIndex);
                                String logType = cursor
                                        .getString(typeIndex);
                                String simSlot = cursor.getString(simSlotIndex);
                                String logLocation = cursor.getString(locationIndex);
                                String logOperator = cursor.getString(operatorIndex);

                                // Rows without log_association are skipped. The fields map as
                                // follows: region holds the number, country the NAME, address the
                                // photo, display name the association, number the CALLTYPE,
                                // location the PLACENAME date, note the SIM slot, carrier log_loc
                                // and image path log_operator. The rest of this class reads them
                                // under these names.
                                if (logId != null) {
                                    CallerDetails details = new CallerDetails();
                                    details.setDisplayName(logId);
                                    details.setNumber(logType);
                                    details.setCountry(logName);
                                    details.setRegion(logNumber);
                                    details.setAddress(logPhoto);
                                    details.setLocation(logPlace);
                                    details.setNote(simSlot);
                                    details.setRank(1);
                                    details.setCarrier(logLocation);
                                    details.setImagePath(logOperator);
                                    freshLogs.add(details);
                                }
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                    if (dbHelper != null && dbHelper.isOpened()) {
                        dbHelper.close();
                    }
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callLogs = freshLogs;
                            taskSource.setResult(null);
                        }
                    });

                } catch (Exception e) {
                    if (AppUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        });
        queryThr.start();
        return taskSource.getTask();
    }

    /**
     * For every entry in callLogs, collects the distinct groups from quicktb whose number matches
     * exactly or by suffix, and stores them as tags. Entries with no matching rows keep whatever
     * tags they had. The task completes even after an exception, so refreshAdapter's callback
     * always runs.
     */
    com.google.android.gms.tasks.Task<Void> loadGroupNames() {
        final com.google.android.gms.tasks.TaskCompletionSource<Void> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        Thread taskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final CallerDatabase dbHelper = new CallerDatabase(
                            getActivity());

                    if (dbHelper != null && !dbHelper.isOpened()) {
                        dbHelper.getWritableDb();
                    }
                    for (CallerDetails callerDetails : callLogs) {
                        final String contactNumber = callerDetails.getRegion();
                        String findNumber;
                        // A leading + drops three characters for the suffix match, so +441234567
                        // becomes 1234567; otherwise the whole number is used.
                        if (contactNumber != null && contactNumber.startsWith("+")) {
                            findNumber = contactNumber.substring(3);
                        } else {
                            if (contactNumber != null && contactNumber.startsWith("0")) {
                                contactNumber.substring(1);
                            }
                            findNumber = contactNumber;
                        }
                        callerDetails.getCountry();
                        Cursor tagCursor;
                        if (findNumber != null)
                            tagCursor = dbHelper.queryWithSingleArgOrder("quicktb", "qcontact_number LIKE " + DatabaseUtils.sqlEscapeString("%" + findNumber) +
                                            " OR qcontact_number = "
                                            + DatabaseUtils.sqlEscapeString(contactNumber),
                                    null, null);
                        else
                            tagCursor = dbHelper
                                    .queryWithSingleArgOrder(
                                            "quicktb",
                                            "qcontact_number = '"
                                                    + contactNumber + "'",
                                            null,
                                            null);

                        if (tagCursor != null) {
                            if (tagCursor.moveToFirst()) {
                                List<String> tagList = new ArrayList<>();
                                String tagName;
                                int tagIndex = tagCursor.getColumnIndex("qcontact_group");
                                do {
                                    tagName = tagCursor
                                            .getString(tagIndex);
                                    // The first group is taken as it is, and later ones only when
                                    // non-null and not yet listed. For example, rows Work, Family,
                                    // Work give Work and Family.
                                    if (tagList.size() == 0) {
                                        tagList.add(tagName);
                                    } else {
                                        if (tagName != null && !tagList.contains(tagName)) {
                                            tagList.add(tagName);
                                        }
                                    }
                                } while (tagCursor.moveToNext());
                                if (tagList.size() > 0) {
                                    callerDetails.setTags(tagList);
                                }
                            }
                            tagCursor.close();
                        }
                    }
                    if (dbHelper != null && dbHelper.isOpened()) {
                        dbHelper.close();
                    }
                } catch (Exception e) {
                    if (AppUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                }
                taskSource.setResult(null);
            }
        });
        taskThread.start();
        return taskSource.getTask();
    }


    /**
     * Both listener callbacks of nativeAdsManager are empty. The fragment uses nativeAdsManager only by passing
     * it to the adapter.
     */
    @Override
    public void onAdError(com.facebook.ads.AdError ad) {

    }

    @Override
    public void onAdsLoaded() {

    }

    /**
     * Ignored while a load is running (loadState 600) and for null. An empty sanitised query
     * restores the full list. Otherwise an entry goes into filteredCalls when its number contains
     * the query or its lower-cased name contains the lower-cased query. For example, ann matches
     * Anna, and 0123 matches 020123456.
     */
    @Override
    public void onQueryChanged(String queryString) {
        if (loadState == 600)
            return;
        if (queryString == null)
            return;
        // AppUtils.sanitizeText runs first, and its result decides both the empty case and the
        // match.
        String newQuery = AppUtils.sanitizeText(queryString);
        if (newQuery == null || TextUtils.isEmpty(newQuery)) {
            filteredCalls.clear();
            if (callLogAdapter != null)
                callLogAdapter.setItemsAndAds(callLogs, nativeAdsManager);
            if (callLogs != null && callLogs.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_calls);
            }
            return;
        }
        filteredCalls.clear();
        String contactName;
        for (CallerDetails callerDetails : callLogs) {
            String contactPhone = callerDetails.getRegion();
            contactName = callerDetails.getCountry();
            if (contactName != null) {
                contactName = contactName.toLowerCase();
                newQuery = newQuery.toLowerCase();
            }

            if ((contactPhone != null && contactPhone
                    .contains(newQuery))
                    || (contactName != null && contactName
                    .contains(newQuery))) {
                filteredCalls.add(callerDetails);
            }
        }
        // The adapter switches to the results even when they are empty, and the empty view then
        // shows the no-results text.
        callLogAdapter.setItemsAndAds(filteredCalls, nativeAdsManager);
        if (filteredCalls.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_calls_search);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When search was opened during multi-select, closing it only leaves search, keeping the
     * selection and the host's state. Otherwise the host is told and both flags are cleared.
     */
    @Override
    public void onSearchClosed() {
        if(selectingItems && searchMode){
            searchMode = false;
            return;
        }
        if (appBarListener != null)
            appBarListener.onDismiss();
        searchMode = false;
        filterActive = false;
    }

    /**
     * Returns false when it handled Back and true to let the host handle it. Each press undoes one
     * layer: first search inside multi-select, then multi-select, then plain search.
     */
    public boolean handleBackPress(){
        if(selectingItems && searchMode){
            searchMode = false;
            searchView.closeSearch();
            return false;
        }
        if (selectingItems){
            clearSelection();
            return false;
        }
        if (searchMode){
            searchMode = false;
            searchView.closeSearch();
            return false;
        }
        return true;
    }


    /**
     * Copies the phone's call log entries newer than the latest cached one
     * into the local tables.
     *
     * @return true when new entries were read
     */
    com.google.android.gms.tasks.Task<Boolean> checkNewCallLogs() {
        // Set before the worker starts, so search is ignored during the copy. The normal path and
        // the early exits restore 500.
        loadState = 600;
        final com.google.android.gms.tasks.TaskCompletionSource<Boolean> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        Thread logCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("content://call_log/calls");
                    final CallerDatabase dbHelper = new CallerDatabase(
                            getActivity());
                    if (dbHelper != null && !dbHelper.isOpened()) {
                        dbHelper.getWritableDb();
                    }
                    // PLACENAME holds the system call DATE, so ordering it descending puts the
                    // newest cached call first. Its value becomes the cutoff.
                    Cursor timeCursor = dbHelper.queryWithSingleArgOrder("callinfotable", null, null, "PLACENAME DESC");
                    if (timeCursor == null || timeCursor.getCount() == 0) {
                        if (timeCursor != null && !timeCursor.isClosed()) {
                            timeCursor.close();
                        }
                    }
                    String dbTime = null;
                    if (timeCursor != null && timeCursor.moveToFirst()) {
                        int firstColumn = timeCursor.getColumnIndex("PLACENAME");
                        dbTime = timeCursor.getString(firstColumn);
                        timeCursor.close();
                        // A top row without a date stops the copy and completes with false.
                        if (dbTime == null) {
                            loadState = 500;
                            taskSource.setResult(false);
                            if (dbHelper != null && dbHelper.isOpened()) {
                                dbHelper.close();
                            }
                            return;
                        }
                    }
                    // With an empty cache the cutoff is 0, so every system entry is copied on the
                    // first run.
                    if (dbTime == null) {
                        dbTime = "0";
                    }
                    // Reads the system call log through the activity's ContentResolver, newest
                    // first, only for calls after the cutoff. Reading needs the call-log
                    // permission; a SecurityException reaches the outer catch, which completes the
                    // task with false.
                    Cursor mCursor = getActivity().getContentResolver().query(
                            uri, null, CallLog.Calls.DATE + " > ?",
                            new String[]{dbTime}, "date DESC");
                    // With no new calls it completes with false, so reloadCallLogs skips the
                    // requery.
                    if (mCursor == null || mCursor.getCount() == 0) {
                        loadState = 500;
                        taskSource.setResult(false);
                        if (dbHelper != null && dbHelper.isOpened()) {
                            dbHelper.close();
                        }
                        return;
                    }
                    if (mCursor.moveToFirst()) {
                        do {
                            String timeStamp = mCursor
                                    .getString(mCursor
                                            .getColumnIndex(CallLog.Calls.DATE));
                            // cv collects the per-number summary row for calldetail, and
                            // callValues the per-call row for callinfotable. Both are created
                            // fresh for every call.
                            ContentValues cv = new ContentValues();
                            ContentValues callValues = new ContentValues();
                            String contactNumber = mCursor.getString(mCursor
                                    .getColumnIndex(CallLog.Calls.NUMBER));

                            cv.put("NUMBER", contactNumber);
                            int recvCount;
                            int dialCount;
                            long outgoMins;
                            long callDuration;
                            int missCount;
                            long recvMins;
                            // Numbers with a leading + are looked up in calldetail by the part
                            // after their first three characters, or exactly.
                            if (contactNumber != null
                                    && contactNumber.startsWith("+")) {
                                String regionNumber = contactNumber.substring(3);
                                String detailQuery;
                                Cursor contactCursor;
                                if (regionNumber != null) {
                                    detailQuery = "NUMBER LIKE " + DatabaseUtils.sqlEscapeString("%" + regionNumber) + " OR NUMBER = " + DatabaseUtils.sqlEscapeString(contactNumber);
                                    contactCursor = dbHelper.queryWithArg("calldetail", detailQuery, null);
                                } else {
                                    detailQuery = "NUMBER = ?";
                                    contactCursor = dbHelper.queryWithArg("calldetail", "NUMBER = ?", contactNumber);
                                }
                                String calltype = mCursor.getString(mCursor
                                        .getColumnIndex(CallLog.Calls.TYPE));
                                String name = mCursor.getString(mCursor
                                        .getColumnIndex(CallLog.Calls.CACHED_NAME));
                                // A matching contact replaces the cached name from the call log
                                // and supplies the photo.
                                KeyValue contactInfo = ContactAppUtils
                                        .getContactInfo(getActivity(),
                                                contactNumber);
                                String photo;
                                if (contactInfo != null) {
                                    name = contactInfo.getKey();
                                    photo = contactInfo.getValue();
                                } else {
                                    photo = null;
                                }

                                if (photo != null) {
                                    callValues.put("log_photo", photo);
                                }
                                cv.put("NAME", name);
                                String duration = mCursor.getString(mCursor
                                        .getColumnIndex(CallLog.Calls.DURATION));
                                // The geocoded_location, data_usage and subscription columns are
                                // read only on API 21 and newer. The subscription component name
                                // is used when the id is null.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    String location = mCursor
                                            .getString(mCursor
                                                    .getColumnIndex("geocoded_location"));
                                    if (location != null)
                                        callValues.put("log_geoloc", location);
                                    String netUsage = mCursor.getString(mCursor
                                            .getColumnIndex("data_usage"));
                                    if (netUsage != null) {
                                        callValues.put("log_usage", netUsage);
                                        cv.put("recents_usage", netUsage);
                                    }
                                    String simSlot = mCursor.getString(mCursor
                                            .getColumnIndex("subscription_id"));
                                    if (simSlot == null) {
                                        simSlot = mCursor
                                                .getString(mCursor
                                                        .getColumnIndex("subscription_component_name"));
                                    }
                                    if (simSlot != null)
                                        callValues.put("log_simslot", simSlot);
                                }
                                // The location and operator come from PhoneNumberResolver and are
                                // stored as log_loc and log_operator.
                                final ContactEntry entry = PhoneNumberResolver
                                        .resolve(contactNumber, getActivity());
                                String id = mCursor.getString(mCursor
                                        .getColumnIndex(CallLog.Calls._ID));

                                callValues.put("NAME", name);
                                callValues.put("NUMBER", contactNumber);
                                callValues.put("CALLTYPE", calltype);
                                callValues.put("TIME", duration);
                                callValues.put("PLACENAME", timeStamp);
                                callValues.put("log_loc", entry.getName());
                                callValues.put("log_operator", entry.getNumber());
                                // log_association stores the system _ID, and queryCallLogs lists
                                // only rows that have it.
                                callValues.put("log_association", id);
                                dbHelper.insertRow("callinfotable", callValues);
                                // This parse is not wrapped, so a non-numeric duration ends the
                                // copy through the outer catch, which completes the task with
                                // false.
                                callDuration = Long.parseLong(duration);
                                int discardCount;
                                int numberCount;
                                if (calltype != null) {
                                    // Type 2 (outgoing) adds a dial count and outgoing seconds,
                                    // type 1 (incoming) adds a receive count and seconds, types 3
                                    // and 4 add nothing, and any other type counts one discarded
                                    // call. Each type sets numberCount; 3 and 4 also set missCount.
                                    if (!calltype.equals("3") && !calltype.equals("4")) {
                                        if (calltype.equals("2")) {
                                            outgoMins = callDuration;
                                            dialCount = 1;
                                            recvCount = 0;
                                            discardCount = 0;
                                            recvMins = 0L;
                                        } else if (calltype.equals("1")) {
                                            recvMins = callDuration;
                                            dialCount = 0;
                                            recvCount = 1;
                                            discardCount = 0;
                                            outgoMins = 0L;
                                        } else {
                                            calltype.equals("5");
                                            dialCount = 0;
                                            recvCount = 0;
                                            discardCount = 1;
                                            outgoMins = 0L;
                                            recvMins = 0L;
                                        }
                                    } else {
                                        dialCount = 0;
                                        recvCount = 0;
                                        discardCount = 0;
                                        outgoMins = 0L;
                                        recvMins = 0L;
                                    }
                                    numberCount = 1;
                                    missCount = calltype.equals("3") || calltype.equals("4") ? 1 : 0;
                                } else {
                                    numberCount = 0;
                                    missCount = 0;
                                    recvMins = 0L;
                                    outgoMins = 0L;
                                    dialCount = 0;
                                    recvCount = 0;
                                    discardCount = 0;
                                }
                                if (contactCursor != null && contactCursor.getCount() != 0) {
                                    if (contactCursor.moveToFirst()) {
                                        // An existing summary row is updated by adding to its
                                        // stored counters. For example, CDAILNO 4 and COUTMINS 300
                                        // plus a 95-second outgoing call give 5 and 395. CMAXCALL
                                        // is replaced only by a longer call and CISTCALL only by
                                        // an earlier time; the recents counters rise by one only
                                        // when something changed.
                                        boolean updateRequired;
                                        if (missCount != 0) {
                                            cv.put("CMISSNO", contactCursor.getInt(contactCursor
                                                    .getColumnIndexOrThrow("CMISSNO")) + missCount);
                                            updateRequired = true;
                                        } else {
                                            updateRequired = false;
                                        }
                                        if (discardCount != 0) {
                                            cv.put("DISCALLS", discardCount + contactCursor.getInt(contactCursor
                                                    .getColumnIndexOrThrow("DISCALLS")));
                                            updateRequired = true;
                                        }
                                        long storedValue;
                                        if (dialCount != 0) {
                                            dialCount += contactCursor.getInt(contactCursor
                                                    .getColumnIndexOrThrow("CDAILNO"));
                                            storedValue = 0L;
                                            try {
                                                storedValue = Long.parseLong(contactCursor.getString(contactCursor
                                                        .getColumnIndexOrThrow("COUTMINS")));
                                            } catch (Exception ignored) {
                                            }
                                            outgoMins += storedValue;
                                            cv.put("CDAILNO", dialCount);
                                            cv.put("COUTMINS", "" + outgoMins);
                                            updateRequired = true;
                                        } else {
                                            storedValue = 0L;
                                        }
                                        if (recvCount != 0) {
                                            recvCount += contactCursor.getInt(contactCursor
                                                    .getColumnIndexOrThrow("CRECVNO"));
                                            try {
                                                storedValue = Long.parseLong(contactCursor.getString(contactCursor
                                                        .getColumnIndexOrThrow("CINMINS")));
                                            } catch (Exception ignored) {
                                            }
                                            recvMins += storedValue;
                                            cv.put("CRECVNO", recvCount);
                                            cv.put("CINMINS", "" + recvMins);
                                            updateRequired = true;
                                        }
                                        storedValue = 0L;
                                        try {
                                            storedValue = Long.parseLong(contactCursor.getString(contactCursor
                                                    .getColumnIndexOrThrow("CMAXCALL")));
                                        } catch (Exception ignored) {
                                        }
                                        if (callDuration > storedValue) {
                                            cv.put("CMAXCALL", "" + callDuration);
                                            updateRequired = true;
                                        }
                                        String origFirstCall = contactCursor
                                                .getString(contactCursor
                                                        .getColumnIndexOrThrow("CISTCALL"));
                                        long callTime = Long.parseLong(timeStamp);
                                        if (callTime < Long.parseLong(origFirstCall)) {
                                            cv.put("CISTCALL", "" + callTime);
                                            updateRequired = true;
                                        }
                                        if (updateRequired) {
                                            int recentsCount = contactCursor
                                                    .getInt(contactCursor
                                                            .getColumnIndexOrThrow("recents_count"));
                                            int freqCount = contactCursor
                                                    .getInt(contactCursor
                                                            .getColumnIndexOrThrow("recents_frqcount")) + 1;
                                            cv.put("recents_count", recentsCount + 1);
                                            cv.put("recents_frqcount", freqCount);
                                            dbHelper.updateRows("calldetail", detailQuery, cv, null);
                                        }
                                    }
                                } else {
                                    // A new summary row starts from this one call. A 95-second
                                    // outgoing call gives CDAILNO 1, COUTMINS 95 and CMAXCALL 95,
                                    // with the call time as both first and last call and the SMS
                                    // counters at 0.
                                    cv.put("CMISSNO", missCount);
                                    cv.put("CDAILNO", dialCount);
                                    cv.put("DISCALLS", 0);
                                    cv.put("CRECVNO", recvCount);
                                    cv.put("CINMINS", "" + recvMins);
                                    cv.put("COUTMINS", "" + outgoMins);
                                    cv.put("recents_count", numberCount);
                                    cv.put("recents_frqcount", numberCount);
                                    cv.put("SMSREC", 0);
                                    cv.put("SMSSEN", 0);
                                    cv.put("CLASTCALL", timeStamp);
                                    cv.put("CMAXCALL", callDuration);
                                    cv.put("CISTCALL", timeStamp);
                                    dbHelper.insertRow("calldetail", cv);
                                }
                                if (contactCursor != null) {
                                    contactCursor.close();
                                }
                            } else {
                                // Numbers without a leading + start these counters and the
                                // duration at zero.
                                recvCount = 0;
                                dialCount = 0;
                                outgoMins = 0L;
                                callDuration = 0L;
                                missCount = 0;
                                recvMins = 0L;
                            }
                            // Numbers with a leading 0 get a call row and a summary row built from
                            // the same system columns. The summary row is looked up by the part
                            // after the 0, or exactly, as for + numbers above.
                            if (contactNumber != null && contactNumber.startsWith("0")) {

                                String regionNumber = contactNumber.substring(1);
                                Cursor contactCursor;
                                if (regionNumber == null) {
                                    contactCursor = dbHelper.queryWithArg(
                                            "calldetail",
                                            "NUMBER = ?",
                                            contactNumber);
                                } else {
                                    contactCursor = dbHelper.queryWithArg(
                                            "calldetail",
                                            "NUMBER LIKE "
                                                    + DatabaseUtils.sqlEscapeString("%" + regionNumber)
                                                    + " OR NUMBER = "
                                                    + DatabaseUtils.sqlEscapeString(contactNumber),
                                            null);
                                }
                                String calltype = mCursor.getString(mCursor
                                        .getColumnIndex(CallLog.Calls.TYPE));
                                String name = mCursor.getString(mCursor
                                        .getColumnIndex(CallLog.Calls.CACHED_NAME));
                                int numberCount;
                                KeyValue contactInfo = ContactAppUtils
                                        .getContactInfo(getActivity(),
                                                contactNumber);
                                String photo;
                                if (contactInfo != null) {
                                    name = contactInfo.getKey();
                                    photo = contactInfo.getValue();
                                } else {
                                    photo = null;
                                }
                                if (photo != null) {
                                    callValues.put("log_photo", photo);
                                }
                                cv.put("NAME", name);
                                String duration = mCursor.getString(mCursor
                                        .getColumnIndex(CallLog.Calls.DURATION));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    String location = mCursor
                                            .getString(mCursor
                                                    .getColumnIndex("geocoded_location"));
                                    if (location != null)
                                        callValues.put("log_geoloc", location);
                                    String netUsage = mCursor.getString(mCursor
                                            .getColumnIndex("data_usage"));
                                    if (netUsage != null) {
                                        callValues.put("log_usage", netUsage);
                                        cv.put("recents_usage", netUsage);
                                    }
                                    String simSlot = mCursor.getString(mCursor
                                            .getColumnIndex("subscription_id"));
                                    if (simSlot == null) {
                                        simSlot = mCursor
                                                .getString(mCursor
                                                        .getColumnIndex("subscription_component_name"));
                                    }
                                    if (simSlot != null)
                                        callValues.put("log_simslot", simSlot);
                                }
                                ContactEntry entry = PhoneNumberResolver
                                        .resolve(contactNumber,
                                                getActivity());
                                String id = mCursor.getString(mCursor
                                        .getColumnIndex(CallLog.Calls._ID));

                                callValues.put("NAME", name);
                                callValues.put("NUMBER", contactNumber);
                                callValues.put("CALLTYPE", calltype);
                                callValues.put("TIME", duration);
                                callValues.put("PLACENAME", timeStamp);
                                callValues.put("log_loc", entry.getName());
                                callValues.put("log_operator", entry.getNumber());
                                callValues.put("log_association", id);
                                dbHelper.insertRow("callinfotable", callValues);
                                callDuration = Long.parseLong(duration);
                                if (calltype != null) {
                                    if (!calltype.equals("3") && !calltype.equals("4")) {
                                        if (!calltype.equals("2")) {
                                            if (!calltype.equals("1")) {
                                                calltype.equals("5");
                                            } else {
                                                recvMins = callDuration;
                                                recvCount = 1;
                                            }
                                        } else {
                                            outgoMins = callDuration;
                                            dialCount = 1;
                                        }
                                    }
                                    numberCount = 1;
                                    missCount = calltype.equals("3") || calltype.equals("4") ? 1 : 0;
                                } else {
                                    numberCount = 0;
                                }
                                cv.put("CMISSNO", missCount);
                                cv.put("CDAILNO", dialCount);
                                cv.put("DISCALLS", 0);
                                cv.put("CRECVNO", recvCount);
                                cv.put("CINMINS", "" + recvMins);
                                cv.put("COUTMINS", "" + outgoMins);
                                cv.put("recents_count", numberCount);
                                cv.put("recents_frqcount", numberCount);
                                cv.put("SMSREC", 0);
                                cv.put("SMSSEN", 0);
                                cv.put("CLASTCALL", timeStamp);
                                cv.put("CMAXCALL", callDuration);
                                cv.put("CISTCALL", timeStamp);
                                saveSummaryRow(dbHelper, contactCursor, cv);
                                if (contactCursor != null) {
                                    contactCursor.close();
                                }
                            }
                            // Numbers without + or 0 only. It matches calldetail on the whole
                            // number by suffix or exactly, and builds the call row and summary row
                            // from the same system columns.
                            if (contactNumber == null || !(contactNumber.startsWith("+") || contactNumber.startsWith("0"))) {
                            Cursor contactCursor;
                            if (contactNumber != null && !contactNumber.isEmpty()) {
                                contactCursor = dbHelper
                                        .queryWithArg(
                                                "calldetail",
                                                "NUMBER LIKE "
                                                        + DatabaseUtils.sqlEscapeString("%" + contactNumber)
                                                        + " OR NUMBER = "
                                                        + DatabaseUtils.sqlEscapeString(contactNumber),
                                                null);
                            } else {
                                contactCursor = dbHelper.queryWithArg("calldetail", "NUMBER = ?", contactNumber);
                            }
                            String calltype = mCursor.getString(mCursor
                                    .getColumnIndex(CallLog.Calls.TYPE));
                            String name = mCursor.getString(mCursor
                                    .getColumnIndex(CallLog.Calls.CACHED_NAME));
                            KeyValue contactInfo = ContactAppUtils
                                    .getContactInfo(getActivity(),
                                            contactNumber);
                            String photo;
                            if (contactInfo != null) {
                                name = contactInfo.getKey();
                                photo = contactInfo.getValue();
                            } else {
                                photo = null;
                            }
                            if (photo != null) {
                                callValues.put("log_photo", photo);
                            }
                            cv.put("NAME", name);
                            String duration = mCursor.getString(mCursor
                                    .getColumnIndex(CallLog.Calls.DURATION));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                String location = mCursor
                                        .getString(mCursor
                                                .getColumnIndex("geocoded_location"));
                                if (location != null)
                                    callValues.put("log_geoloc", location);
                                String netUsage = mCursor.getString(mCursor
                                        .getColumnIndex("data_usage"));
                                if (netUsage != null) {
                                    callValues.put("log_usage", netUsage);
                                    cv.put("recents_usage", netUsage);
                                }
                                String simSlot = mCursor.getString(mCursor
                                        .getColumnIndex("subscription_id"));
                                if (simSlot == null) {
                                    simSlot = mCursor
                                            .getString(mCursor
                                                    .getColumnIndex("subscription_component_name"));
                                }
                                if (simSlot != null)
                                    callValues.put("log_simslot", simSlot);
                            }
                            final ContactEntry entry = PhoneNumberResolver
                                    .resolve(contactNumber, getActivity());
                            String id = mCursor.getString(mCursor
                                    .getColumnIndex(CallLog.Calls._ID));

                            callValues.put("NAME", name);
                            callValues.put("NUMBER", contactNumber);
                            callValues.put("CALLTYPE", calltype);
                            callValues.put("TIME", duration);
                            callValues.put("PLACENAME", timeStamp);
                            callValues.put("log_loc", entry.getName());
                            callValues.put("log_operator", entry.getNumber());
                            callValues.put("log_association", id);
                            dbHelper.insertRow("callinfotable", callValues);
                            // Here a non-numeric duration keeps callDuration from the branches above
                            // instead of ending the copy.
                            try {
                                callDuration = Long.parseLong(duration);
                            } catch (Exception ignored) {
                            }
                            int numberCount;
                            if (calltype != null) {
                                if (!calltype.equals("3") && !calltype.equals("4")) {
                                    if (calltype.equals("2")) {
                                        outgoMins = callDuration;
                                        dialCount = 1;
                                    } else if (calltype.equals("1")) {
                                        recvMins = callDuration;
                                        recvCount = 1;
                                    } else {
                                        calltype.equals("5");
                                    }
                                }
                                missCount = calltype.equals("3") || calltype.equals("4") ? 1 : 0;
                                numberCount = 1;
                            } else {
                                numberCount = 0;
                            }
                            cv.put("CMISSNO", missCount);
                            cv.put("CDAILNO", dialCount);
                            cv.put("DISCALLS", 0);
                            cv.put("CRECVNO", recvCount);
                            cv.put("CINMINS", "" + recvMins);
                            cv.put("COUTMINS", "" + outgoMins);
                            cv.put("recents_count", numberCount);
                            cv.put("recents_frqcount", numberCount);
                            cv.put("SMSREC", 0);
                            cv.put("SMSSEN", 0);
                            cv.put("CLASTCALL", timeStamp);
                            cv.put("CMAXCALL", callDuration);
                            cv.put("CISTCALL", timeStamp);
                            saveSummaryRow(dbHelper, contactCursor, cv);
                            if (contactCursor != null) {
                                contactCursor.close();
                            }
                            }
                        } while (mCursor.moveToNext());
                        mCursor.close();
                        // Completes with true only after every new system row has been processed,
                        // which tells reloadCallLogs to requery.
                        taskSource.setResult(true);
                    } else {
                        taskSource.setResult(false);
                    }
                    if (dbHelper != null && dbHelper.isOpened()) {
                        dbHelper.close();
                    }
                    loadState = 500;
                } catch (Exception e) {
                    if (AppUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                    taskSource.setResult(false);
                }
            }
        });
        logCheckThread.start();
        return taskSource.getTask();
    }


    /**
     * Perform operations on a number. Display a table of various operations
     * available.
     *
     */
    protected void showOperationsPopup(int pos) {
        // Copies the row's number, name, photo, operator logo and carrier into the selected fields
        // that the buttons act on later.
        if (searchMode && filteredCalls.size() > 0) {
            selectedNumber = filteredCalls.get(pos).getRegion();
            selectedName = filteredCalls.get(pos).getCountry();
            selectedPhoto = filteredCalls.get(pos).getAddress();
            operatorLogo = filteredCalls.get(pos).getOperatorLogo();
            selectedState = filteredCalls.get(pos).getCarrier();


        }else {
            selectedNumber = callLogs.get(pos).getRegion();
            selectedName = callLogs.get(pos).getCountry();
            selectedPhoto = callLogs.get(pos).getAddress();
            operatorLogo = callLogs.get(pos).getOperatorLogo();
            selectedState = callLogs.get(pos).getCarrier();
        }

        // Must run before dialogWidthPx and screenHeightPx are read below.
        AppUtils.computeScreenSizes(getContext());

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.operations_popup);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = AppUtils.dialogWidthPx;
        lp.height = AppUtils.screenHeightPx;
        try {
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
        }

        RelativeLayout popupLay = (RelativeLayout) dialog.findViewById(R.id.oper_lay);
        // The background is the app's primary colour, lightened by ColorUtils with factor 0.23.
        popupLay.setBackgroundColor(ColorUtils.lightenColor(AppUtils.primaryColor, 0.23f));

        final ImageView placeholderImage = (ImageView) dialog
                .findViewById(R.id.image_dummy);

        final RelativeLayout imageLayout = (RelativeLayout) dialog
                .findViewById(R.id.image_layout);
        TextView titleText = (TextView) dialog.findViewById(R.id.op_name_display);
        TextView numberText = (TextView) dialog.findViewById(R.id.op_number_display);
        ImageView callButton = (ImageView) dialog
                .findViewById(R.id.call_number);
        ImageView messageButton = (ImageView) dialog
                .findViewById(R.id.sms_number);
        ImageView saveButton = (ImageView) dialog
                .findViewById(R.id.save_number_ops);
        ImageView statisticsButton = (ImageView) dialog
                .findViewById(R.id.number_statistics);
        ImageView mapButton = (ImageView) dialog
                .findViewById(R.id.google_maps);
        ImageView blockButton = (ImageView) dialog
                .findViewById(R.id.block_num);
        dialog.show();
        // Each button closes the popup before running its operation: call 0, message 1, save or
        // view contact 2, statistics 7, map 3 and block 4.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                performOperation(0);

            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                performOperation(1);

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                performOperation(2);

            }
        });
        statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                performOperation(7);

            }
        });
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                performOperation(3);

            }
        });
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                performOperation(4);

            }
        });

        // A known name is shown as the title with the number below it. Without a name, the number
        // takes the title line and the second line is hidden.
        if(selectedName != null){
            numberText.setText(selectedNumber);
            titleText.setText(selectedName);
        }else{
            titleText.setText(selectedNumber);
            numberText.setVisibility(View.GONE);
        }
        // The photo is loaded through the glide request and set as the background of imageLayout. The
        // placeholder is hidden only once that succeeds, and any error there is only logged.
        if (selectedPhoto != null) {
            Glide.with(getActivity()).load(selectedPhoto)
                            .asBitmap().centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(placeholderImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            try {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), resource);
                                if (AppUtils.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                                    imageLayout.setBackground(bitmapDrawable);
                                }else{
                                    imageLayout.setBackgroundDrawable(bitmapDrawable);
                                }
                                placeholderImage.setVisibility(View.GONE);
                            } catch (Exception error) {
                                if (AppUtils.debugEnabled) {
                                    error.printStackTrace();
                                }
                            }
                        }
            });

        } else {
            placeholderImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Perform the operation on a number selected.
     *
     * @param op
     *            the operation id
     */
    protected void performOperation(int op) {
        switch (op) {
            case 0:
                // A missing CALL_PHONE permission makes startActivity throw SecurityException,
                // which is ignored, so the call and its analytics event are skipped silently.
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + selectedNumber));
                    startActivity(callIntent);
                    AnalyticsLogger.logContentSelection(getActivity(), "Call", "Call", "OutGoing", "CallLog");
                } catch (SecurityException e) {
                }
                AppUtils.decrementAdsCounter();
                break;
            case 1:
                AppUtils.decrementAdsCounter();

                // Tries the mms-sms view with the number as address. On any failure it falls back
                // to an smsto URI with the number encoded, aimed at the default SMS app from
                // Android M on.
                try {
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_VIEW);
                    intent.putExtra("address", selectedNumber);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                } catch (Exception e) {
                    String smsPackage = Telephony.Sms
                            .getDefaultSmsPackage(getActivity());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                            + Uri.encode(selectedNumber)));

                    if (smsPackage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent.setPackage(smsPackage);
                    }

                    startActivity(intent);
                }

                break;
            case 2:
                AppUtils.decrementAdsCounter();

                // Unknown numbers open the new-contact screen with the number filled in; known
                // ones open the contact found by AppUtils.getContactId.
                if (selectedName == null) {
                    // create a new contact for this number
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    intent.putExtra("phone", selectedNumber);
                    startActivity(intent);

                } else {
                    long contactId = AppUtils.getContactId(getActivity(),
                            selectedNumber);
                    Intent viewContactIntent = new Intent(Intent.ACTION_VIEW);
                    viewContactIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
                    startActivity(viewContactIntent);
                }
                break;
            case 3:
                AppUtils.decrementAdsCounter();

                openMap();
                break;
            // Adds the number and name through insertBlockCall and confirms with a toast, opening
            // and closing the database around it.
            case 4:
                final CallerDatabase dbHelper = new CallerDatabase(getActivity());
                AppUtils.decrementAdsCounter();

                if (dbHelper != null && !dbHelper.isOpened()) {
                    dbHelper.getWritableDb();
                }

                ContentValues blockValues = new ContentValues();
                blockValues.put("BNUMBER", selectedNumber);
                blockValues.put("BNAME", selectedName);
                dbHelper.insertBlockCall(blockValues);

                Toast.makeText(getActivity(),getString(R.string.contact_block), Toast.LENGTH_LONG).show();
                if (dbHelper != null && dbHelper.isOpened()) {
                    dbHelper.close();
                }
                break;
            // The number travels under statusnumber inside a Bundle, which is put under the
            // nextdata extra.
            case 7:
                AppUtils.decrementAdsCounter();

                Intent openIntent = new Intent(getActivity(),CallLogStaticsCall.class);
                Bundle bundle = new Bundle();
                bundle.putString("statusnumber", selectedNumber);
                openIntent.putExtra("nextdata",bundle);
                startActivity(openIntent);

                break;
        }
    }

    /**
     * A summary row already kept for the number (the first row of summary) gets the call in cv
     * added to it; otherwise the row is started from cv.
     */
    private void saveSummaryRow(CallerDatabase dbHelper, Cursor summary, ContentValues cv) {
        if (summary != null && summary.moveToFirst())
            dbHelper.getWritableDb().execSQL("UPDATE calldetail SET CMISSNO = CMISSNO + ?, CDAILNO = CDAILNO + ?,"
                    + " CRECVNO = CRECVNO + ?, CINMINS = CINMINS + ?, COUTMINS = COUTMINS + ?,"
                    + " CMAXCALL = MAX(CAST(CMAXCALL AS INTEGER), ?), CISTCALL = MIN(CAST(CISTCALL AS INTEGER), ?),"
                    + " recents_count = recents_count + ?, recents_frqcount = recents_frqcount + ? WHERE _id = ?",
                    new Object[]{cv.getAsLong("CMISSNO"), cv.getAsLong("CDAILNO"), cv.getAsLong("CRECVNO"),
                            cv.getAsLong("CINMINS"), cv.getAsLong("COUTMINS"), cv.getAsLong("CMAXCALL"), cv.getAsLong("CISTCALL"),
                            cv.getAsLong("recents_count"), cv.getAsLong("recents_frqcount"), summary.getLong(summary.getColumnIndexOrThrow("_id"))});
        else
            dbHelper.insertRow("calldetail", cv);
    }

    /**
     * When the stored state is Unknown, only an info dialog with the number appears. Otherwise
     * CallLogMapActivity starts with the number under mNumber, the state, an empty city, and
     * operatorLogo under both operator keys.
     */
    private void openMap() {
        if (selectedState.equals("Unknown")) {
            final android.support.v7.app.AlertDialog dialog;
            final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                    getActivity());
            dialog = alertDialogBuilder.create();
            dialog.setTitle(selectedNumber);
            dialog.setMessage("Unidentified Caller");
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }
            );
            dialog.show();
        } else {
            Intent intent = new Intent(getActivity(), CallLogMapActivity.class);
            intent.putExtra("mNumber", selectedNumber);
            intent.putExtra("mMapOperatorLogoData", operatorLogo);
            intent.putExtra("mMapStateNameData", selectedState);
            intent.putExtra("mMapCityNameData", "");
            intent.putExtra("mMapOperatorNameData", operatorLogo);
            startActivity(intent);
            // overridePendingTransition applies to the activity just started, so it has to follow
            // startActivity directly.
            getActivity().overridePendingTransition(R.anim.slide_left, R.anim.hold);
        }

    }

    /**
     * An inner class, so on its worker thread it reads the fragment's delete flags and
     * pendingDeleteSteps and writes loadState. The numbers are copied into its own list when it is
     * constructed.
     */
    public class DeleteCallLogsTask extends AsyncTask<String, Integer, Boolean> {

        private Activity activity;
        private Context context;
        private ProgressDialog progressDialog;
        private List<String> numbers = new ArrayList<>();

        public DeleteCallLogsTask(Activity activity, List<String> selectedList) {
            this.activity = activity;
            this.context = this.activity;
            this.numbers.addAll(selectedList);
            progressDialog = new ProgressDialog(this.context);
            // Swallows Back while a delete runs (loadState not 500), so the progress dialog cannot
            // be closed partway through.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK && loadState != 500;

                }
            });
        }

        /**
         * Shows a horizontal progress dialog at 0%. The window background is tinted only when
         * ThemeUtils reports it is not initialised.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("Deleting... 0%");
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            if (!ThemeUtils.isInitialized()) {
                progressDialog
                        .getWindow()
                        .getDecorView()
                        .getBackground()
                        .setColorFilter(
                                new LightingColorFilter(Color.BLACK,
                                        context.getResources().getColor(ThemeUtils.backgroundCardColor)));
            }
        }

        /**
         * Closes the progress dialog and requeries with the current filter. When task.isComplete() is true,
         * it ends multi-select, hides the selection bar, notifies the host, and shows either the
         * list or the empty view.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            queryCallLogs(null, callTypeFilter).addOnCompleteListener(
                    getActivity(),
                    new com.google.android.gms.tasks.OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                            loadState = 500;
                            if (task.isComplete()) {
                                selectedCount = 0;
                                filterActive = false;
                                selectingItems = false;
                                selectTopLayout.setVisibility(View.GONE);
                                if (appBarListener != null)
                                    appBarListener.onDismiss();
                                callLogAdapter.setItemsAndAds(callLogs, nativeAdsManager);
                                if (callLogs.size()>0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    callLogAdapter.exitSelectionMode();
                                }else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        }

        /**
         * Runs up to three steps per number: the system call log, callinfotable and calldetail.
         * Any exception in the app-table steps stops the task with false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            loadState = 600;
            int leftSteps = pendingDeleteSteps;
            int units = 100;
            int percentProg;
            // The progress share comes from pendingDeleteSteps and shrinks with each number. With
            // 3 steps, percentProg starts at 33. The first number divides it to 11 and reports 67,
            // 78, 89; the second uses 3 and reports 91, 94, 97; the third uses 1 and reports 97,
            // 98, 99. From the fourth number on it is 0 and reports 100.
            if (pendingDeleteSteps != 0)
                percentProg = units / pendingDeleteSteps;
            else
                percentProg = units;
            final CallerDatabase dbHelper = new CallerDatabase(getActivity());

            if (dbHelper != null && !dbHelper.isOpened()) {
                dbHelper.getWritableDb();
            }
            for (String number : numbers) {
                leftSteps = pendingDeleteSteps;
                if (pendingDeleteSteps != 0)
                    percentProg /= pendingDeleteSteps;

                // System call-log rows are deleted through the ContentResolver. Numbers starting
                // with + match by suffix after their first three characters or exactly, numbers
                // starting with 0 match exactly, and every number then matches by suffix or
                // exactly on its whole value.
                if (deleteCallLogs || deletePhoneLogs) {
                    publishProgress(1, units - (percentProg * leftSteps));
                    leftSteps--;// delete the phone logs
                    try {
                        if (number != null) {
                            if (number.startsWith("+")) {
                                String regionNumber = number.substring(3);
                                if (regionNumber != null)
                                    activity.getContentResolver().delete(
                                            CallLog.Calls.CONTENT_URI,
                                            " NUMBER LIKE ? OR NUMBER = ?",
                                            new String[]{"%" + regionNumber, number});
                                else
                                    activity.getContentResolver().delete(
                                            CallLog.Calls.CONTENT_URI, "NUMBER = ?",
                                            new String[]{number});
                            }
                        }

                        if(number!=null && number.startsWith("0")) {
                            String regionNumber = number.substring(1);
                            if (regionNumber != null)
                                activity.getContentResolver().delete(
                                        CallLog.Calls.CONTENT_URI, "NUMBER = ?",
                                        new String[]{number});
                            else
                                activity.getContentResolver().delete(
                                        CallLog.Calls.CONTENT_URI,
                                        " NUMBER LIKE ? OR NUMBER = ?",
                                        new String[]{"%" + regionNumber, number});
                        }
                        if(number!=null)
                            activity.getContentResolver().delete(
                                CallLog.Calls.CONTENT_URI,
                                " NUMBER LIKE ? OR NUMBER = ?",
                                new String[]{"%" + number, number}
                        );
                        else
                            activity.getContentResolver().delete(
                                          CallLog.Calls.CONTENT_URI, "NUMBER = '" + number + "'",
                                           null);
                    } catch (SecurityException se) {
                        if (AppUtils.debugEnabled) {
                            se.printStackTrace();
                        }
                    }
                }

                // Removes the number from callinfotable after the same prefix normalisation used
                // elsewhere: +441234567 becomes 1234567 and matches by suffix or exactly.
                try {
                    if (deleteAppLogs || deleteCallLogs) {
                        publishProgress(2, units - (percentProg * leftSteps));
                        leftSteps--;// delete the app logs
                        String regionNumber;
                        if (number != null && number.startsWith("+")) {
                            regionNumber = number.substring(3);
                        } else if (number != null && number.startsWith("0")) {
                            regionNumber = number.substring(1);
                        } else {
                            regionNumber = number;
                        }
                        if (regionNumber != null) {
                            dbHelper.deleteRows("callinfotable",
                                    "NUMBER LIKE ? OR NUMBER = ?",
                                    new String[]{"%" + regionNumber, number});
                        } else {
                            dbHelper.deleteRows("callinfotable", "NUMBER = ?",
                                    new String[]{number});
                        }
                    }
                    // History is removed from calldetail with the same matching. This last step
                    // leaves leftSteps unchanged.
                    if (deleteHistory || deleteCallLogs) {
                        publishProgress(3, units - (percentProg * leftSteps));
                        String regionNumber;
                        if (number != null && number.startsWith("+")) {
                            regionNumber = number.substring(3);
                        } else if (number != null && number.startsWith("0")) {
                            regionNumber = number.substring(1);
                        } else {
                            regionNumber = number;
                        }
                        if (regionNumber != null) {
                            dbHelper.deleteRows("calldetail",
                                    "NUMBER LIKE ? OR NUMBER = ?",
                                    new String[]{"%" + regionNumber, number});
                        } else {
                            dbHelper.deleteRows("calldetail", "NUMBER = ?",
                                    new String[]{number});
                        }
                    }
                } catch (Exception e) {
                    if (AppUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                    loadState = 500;
                    return false;
                }
            }
            if (dbHelper != null && dbHelper.isOpened()) {
                dbHelper.close();
            }
            // Reset so the next delete dialog starts from zero. loadState returns to 500, so
            // search and Back work again.
            pendingDeleteSteps = 0;
            loadState = 500;
            return true;
        }

        /**
         * message[0] names the step (1 phone logs, 2 app logs, 3 history) and picks the message
         * text; message[1] is the percentage shown in the title.
         */
        @Override
        protected void onProgressUpdate(Integer... message) {
            super.onProgressUpdate(message);
            if (message[0] == 1) {
                progressDialog.setMessage(getResources().getString(R.string.delete_phonelogs_txt));
                progressDialog.setTitle("Deleting ... "
                        + message[1] + "%");
            }
            if (message[0] == 2) {
                progressDialog.setMessage(getResources().getString(R.string.delete_applogs_txt));
                progressDialog.setTitle("Deleting ... "
                        + message[1] + "%");
            }
            if (message[0] == 3) {
                progressDialog.setMessage(getResources().getString(R.string.delete_history_txt));
                progressDialog.setTitle("Deleting ... "
                        + message[1] + "%");
            }

        }

    }


}
