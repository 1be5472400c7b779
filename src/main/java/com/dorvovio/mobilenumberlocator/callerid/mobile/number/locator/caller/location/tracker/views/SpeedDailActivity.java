/*
 * Shows 100 numbered speed dial slots and lets the user open or assign each one. onCreate sets up
 * the toolbar, banner ad and list. loadContacts then reads the sdialtb table on a worker thread
 * into a fresh list, and a completion listener tied to the activity keeps that list as contacts
 * and hands it to SpeedDialAdapter. Taps come back through onPageSelected, which either opens the stored contact
 * or launches SelectContactActivity with request code 999. A successful result reruns loadContacts
 * so the newly assigned slot appears.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.SpeedDialAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.RegionInfo;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the adapter's PageListener, so positions reported back index straight into
 * contacts, where slot 1 sits at index 0 and slot 100 at index 99.
 */
public class SpeedDailActivity extends AppCompatActivity implements PageListener {

    private SpeedDialAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * The list a loadContacts run filled, set by the completion listeners on the main thread and
     * read there in onPageSelected.
     */
    private List<RegionInfo> contacts;
    private AdView adView;
    private RelativeLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        super.setTheme(AppUtils.defaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speeddial_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setDisplayShowHomeEnabled (true);
        adView = (AdView)findViewById(R.id.adView);
        // The banner is requested only when GllobalItem reports the device online. Otherwise it is
        // set to GONE, so it takes no layout space.
        if (GllobalItem.isOnline(this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        adLayout = (RelativeLayout)findViewById(R.id.adlayout);
        recyclerView = (RecyclerView) findViewById(R.id.speed_rcy);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        contacts = new ArrayList<>();
        adapter = new SpeedDialAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
        // The activity becomes the adapter's listener, so list taps arrive at onPageSelected.
        adapter.setListener(this);
        // Passing the activity to addOnCompleteListener scopes the callback to its lifecycle, so
        // it runs on the main thread and is dropped once the activity stops.
        loadContacts().addOnCompleteListener(this, new OnCompleteListener<List<RegionInfo>>() {
            @Override
            public void onComplete(Task<List<RegionInfo>> task) {
                contacts = task.getResult();
                adapter.setSpeedDials(contacts);
            }
        });
    }

    /**
     * Fills a new list with 100 speed dial slots on a background thread, using stored entries where present.
     */
    Task<List<RegionInfo>> loadContacts() {
        TaskCompletionSource<List<RegionInfo>> taskSource = new TaskCompletionSource<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh CallerDatabase is opened here and closed near the end of run, so each
                // load uses its own connection.
                CallerDatabase callerIdDatabase = new CallerDatabase(CallerIdApplication.getInstance().getApplicationContext());
                if (callerIdDatabase != null && !callerIdDatabase.isOpened()) {
                    callerIdDatabase.getWritableDb();
                }
                List<RegionInfo> slots = new ArrayList<>();
                // Stored rows are keyed by their scontact_group text. A later row with the same
                // group replaces an earlier one, so each slot keeps at most one entry.
                Map<Object, RegionInfo> storedDial = new HashMap<>();
                // Rows are fetched in scontact_group order, but because they go into a map, the
                // final slot order is set by the loops below rather than by this ordering.
                Cursor cursor = callerIdDatabase.queryWithSingleArgOrder("sdialtb", null, null, "scontact_group ASC");
                if (cursor != null && cursor.moveToFirst()) {
                    int nameColumnIndex = cursor.getColumnIndex("scontact_name");
                    int associationColumnIndex = cursor.getColumnIndex("scontact_association");
                    int numberColumnIndex = cursor.getColumnIndex("scontact_number");
                    int photoColumnIndex = cursor.getColumnIndex("scontact_photo");
                    int groupColumnIndex = cursor.getColumnIndex("scontact_group");
                    do {
                        RegionInfo regionInfo = new RegionInfo();
                        String scontactAssoc = cursor.getString(associationColumnIndex);
                        String scontactName = cursor.getString(nameColumnIndex);
                        String scontactNumber = cursor.getString(numberColumnIndex);
                        String scontactPhoto = cursor.getString(photoColumnIndex);
                        String scontactGroup = cursor.getString(groupColumnIndex);
                        // Stored entries are flagged active, and their columns are carried in
                        // RegionInfo fields: code holds the association, city the name, district
                        // the number, state the photo and zone the slot number.
                        regionInfo.setActive(true);
                        regionInfo.setCode(scontactAssoc);
                        regionInfo.setCity(scontactName);
                        regionInfo.setDistrict(scontactNumber);
                        regionInfo.setState(scontactPhoto);
                        regionInfo.setZone(scontactGroup);
                        storedDial.put(scontactGroup, regionInfo);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                // Both branches yield exactly 100 slots, numbered 1 to 100 in zone. With no stored
                // rows, every slot is blank and inactive.
                if (storedDial.isEmpty()) {
                    for (int i = 0; i < 100; i++) {
                        RegionInfo regionInfo = new RegionInfo();
                        regionInfo.setActive(false);
                        regionInfo.setCode("");
                        regionInfo.setCity("");
                        regionInfo.setDistrict("");
                        regionInfo.setState("");
                        regionInfo.setZone("" + (i + 1));
                        slots.add(regionInfo);
                    }
                } else {
                    for (int i = 0; i < 100; i++) {
                        RegionInfo regionInfo = new RegionInfo();
                        regionInfo.setActive(false);
                        regionInfo.setCode("");
                        regionInfo.setCity("");
                        regionInfo.setDistrict("");
                        regionInfo.setState("");
                        regionInfo.setZone("" + (i + 1));
                        // The lookup uses the slot number as text, so a row whose group is "7"
                        // fills index 6. Rows whose group falls outside 1 to 100, or is written as
                        // "07", are never shown.
                        RegionInfo info = storedDial.get("" + (i + 1));
                        if (info != null) {
                            slots.add(info);
                        } else {
                            slots.add(regionInfo);
                        }
                    }
                }
                if (callerIdDatabase != null && callerIdDatabase.isOpened()) callerIdDatabase.close();
                taskSource.setResult(slots);
            }
        });
        thread.start();
        return taskSource.getTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and finishes the activity; other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // position is the list index, so the slot number is position plus one.
        RegionInfo regionInfo = contacts.get(position);
        // The ads counter is decremented on every tap, whether or not the slot is filled.
        AppUtils.decrementAdsCounter();
        if (regionInfo.isActive()) {
            // A filled slot opens the contact, passing the stored association value as contact_id.
            Intent viewContact = new Intent(this, CallerContactViewActivity.class);
            viewContact.putExtra("contact_id", regionInfo.getCode());
            startActivity(viewContact);
        } else {
            // An empty slot asks for a contact to assign. For example, position 4 sends assign_key
            // "5", matching the slot number held in zone.
            Intent selectContact = new Intent(this, SelectContactActivity.class);
            selectContact.putExtra("assign_key", "" + (position + 1));
            startActivityForResult(selectContact, 999);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker started with 999 triggers a full reload; a
        // cancelled pick leaves the list unchanged.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            loadContacts().addOnCompleteListener(this, new OnCompleteListener<List<RegionInfo>>() {
                @Override
                public void onComplete(Task<List<RegionInfo>> task) {
                    contacts = task.getResult();
                    adapter.setSpeedDials(contacts);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position) {

    }
}
