/*
 * Shows one stored contact: a collapsing header with name and photo, optional address and email
 * cards, and a list of that contact's numbers with call, SMS, pin and block actions. onCreate
 * builds the views around an empty adapter. loadContactsTask then reads every row sharing the
 * intent's contact_id on a worker thread, fills displayName, photoUrl, locationText and emailText
 * as a side effect, and returns one NameParts per row. The completion listener paints the header
 * and cards from those fields and swaps in a new adapter. The ItemMenuListener callbacks then
 * index into contacts by row position.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.ContactNumberAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ItemMenuListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleImageView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.NameParts;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PinStorage;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PinnedContact;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AnalyticsLogger;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class CallerContactViewActivity extends AppCompatActivity implements ItemMenuListener {

    private RecyclerView recyclerView;
    private ContactNumberAdapter adapter;
    private Toolbar toolbar;
    private CircleImageView contactPic;
    private PinStorage pinStorage;
    private ImageView backdrop;
    private TextView contactName;
    /**
     * This field and emailText, displayName and photoUrl are written by the worker thread in
     * loadContactsTask and read by its completion listener and the toolbar offset listener.
     */
    private String locationText = null;
    private CardView locationCard;
    private TextView addrLoc;
    private ImageView addrLocImg;
    private CardView emailCard;
    private ImageView emailImg;
    private LinearLayout googleAddLayout;
    private LinearLayout emailLayout;
    private String emailText = null;
    private AdView adView;
    private Context appContext;
    /**
     * Starts empty and is replaced by the task result; the click callbacks index into it, so it
     * must be the same list the current adapter shows.
     */
    private List<NameParts> contacts;
    private String contactId;
    private CallerContactViewActivity activity;
    /**
     * Holds the start time, then is overwritten with the elapsed milliseconds when loading
     * finishes; it is used only when debug logging is on.
     */
    private long fetchStartTime;
    private String displayName = null;
    private String photoUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(AppUtils.collapseBarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singcontactview_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adView = findViewById(R.id.adView);
        // The banner is requested only when online; otherwise it is hidden, and the lifecycle
        // calls below still act on the unloaded view.
        if (GllobalItem.isOnline(this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        contacts = new ArrayList<>();
        appContext = getApplicationContext();
        activity = this;
        contactId = getIntent().getStringExtra("contact_id");

        emailText = null;
        locationText = null;
        photoUrl = null;
        displayName = null;

        recyclerView = findViewById(R.id.numberrcy);
        contactPic = findViewById(R.id.contact_pic);
        backdrop = findViewById(R.id.backdrop);
        contactName = findViewById(R.id.contact_name);
        locationCard = findViewById(R.id.loc_card);
        emailCard = findViewById(R.id.email_card);
        addrLocImg = findViewById(R.id.addr_loc_img);
        emailImg = findViewById(R.id.email_img);
        googleAddLayout = findViewById(R.id.google_add);
        addrLoc = findViewById(R.id.addr_loc);
        emailLayout = findViewById(R.id.email_layout);
        // openPrefs runs once here, before any pin click can reach loadPinned or savePinned.
        pinStorage = new PinStorage(this);
        pinStorage.openPrefs();

        // The list starts empty; when loading finishes a new adapter replaces this one rather than
        // refreshing it.
        adapter = new ContactNumberAdapter(contacts);
        adapter.setListener(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        setupCollapsingToolbar();
        recyclerView.setAdapter(adapter);
        if (AppUtils.debugEnabled) {
            fetchStartTime = System.currentTimeMillis();
        }
        // Registering with the activity scopes the listener to its lifecycle, so it is removed
        // when the activity stops and does not touch the views afterwards.
        loadContactsTask().addOnCompleteListener(this, new OnCompleteListener<List<NameParts>>() {
            @Override
            public void onComplete(Task<List<NameParts>> task) {
                // onComplete runs only after the task has finished, and the task is always given a
                // result, possibly an empty list, so this branch runs on every load.
                if (task.isComplete()) {
                    if (AppUtils.debugEnabled) {
                        fetchStartTime = System.currentTimeMillis() - fetchStartTime;
                        Log.i(AppUtils.logTag, "Contact Fetched Completed:: " + fetchStartTime);
                    }
                    contactName.setText(displayName);
                    // Darkens the backdrop so the header text stays readable over a photo.
                    backdrop.setColorFilter(getResources().getColor(R.color.masktransparent), PorterDuff.Mode.DARKEN);
                    // With no photo URL only the avatar gets the default image; the backdrop keeps
                    // whatever the layout gives it.
                    if (photoUrl != null) {
                        Glide.with(activity).load(photoUrl).placeholder(R.drawable.contact_image).into(contactPic);
                        Glide.with(appContext).load(photoUrl).into(backdrop);
                    } else {
                        Glide.with(activity).load(R.drawable.contact_image).into(contactPic);
                    }
                    // Each card is shown only for a non-empty value; null and "" both hide it.
                    if (locationText != null && locationText.length() > 0) {
                        locationCard.setVisibility(View.VISIBLE);
                        addrLoc.setText(locationText);
                        addrLocImg.setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        locationCard.setVisibility(View.GONE);
                    }

                    if (emailText != null && emailText.length() > 0) {
                        emailCard.setVisibility(View.VISIBLE);
                        emailImg.setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
                        addEmailViews(emailText);
                    } else {
                        emailCard.setVisibility(View.GONE);
                    }
                    // contacts is reassigned before the swap so click positions refer to the list
                    // the new adapter shows; passing true to swapAdapter drops the views recycled
                    // from the old adapter.
                    contacts = task.getResult();
                    adapter = new ContactNumberAdapter(contacts);
                    adapter.setListener(activity);
                    recyclerView.swapAdapter(adapter, true);
                }
            }
        });
    }

    /**
     * Shows the contact name as the toolbar title only while the header is fully collapsed. The
     * scroll range is read on the first callback and cached. Collapse is detected when the offset
     * equals minus that range: with a range of 420, an offset of -420 sums to 0. Leaving collapse
     * sets the title back to a single space, as at setup.
     */
    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = findViewById(
                R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Lets the title be reset once, on the change out of the collapsed state, instead of
            // on every offset while expanded.
            private boolean wasCollapsed = false;
            private int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // A null name gives an empty title rather than leaving the previous one.
                if (totalScrollRange + offset == 0) {
                    if (displayName != null) {
                        collapsingToolbar.setTitle(displayName);
                    } else {
                        collapsingToolbar.setTitle("");
                    }
                    wasCollapsed = true;
                } else if (wasCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    wasCollapsed = false;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up navigation decrements the shared ad counter before closing this screen; other
                // items fall through to the default handling.
                AppUtils.decrementAdsCounter();
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The email column may hold several addresses joined by the literal separator "1X12X123X", and
     * each piece becomes a tappable row. split returns at least one element, so a value with no
     * separator gives a single row. The address is stored as the view's tag and read back on tap
     * to prefill a send-mail chooser.
     */
    private void addEmailViews(String addresses) {
        String[] emailArray = addresses.split("1X12X123X");
        int length = 0;
        if (emailArray != null) {
            length = emailArray.length;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (length > 0) {
            for (int j = 0; j < length; j++) {
                // Inflated without a parent and appended to emailLayout; each call adds its rows
                // after any rows already there.
                View view = inflater.inflate(R.layout.emailview_item, null);
                TextView emailView = view.findViewById(R.id.email_txt);
                emailView.setText(emailArray[j]);
                emailView.setTag(emailArray[j]);
                emailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String emailSelected = v.getTag().toString();
                        if (AppUtils.debugEnabled) {
                            Log.e(AppUtils.logTag, "Email : " + emailSelected);
                        }
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSelected});
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                });
                emailLayout.addView(view);
            }
        }
    }

    @Override
    protected void onResume() {
        // The ad view is resumed, paused and destroyed alongside the activity, with null checks in
        // case the layout lacks it.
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
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Runs the query on a new thread and completes the returned task with the built list. Rows
     * match contact_association equal to contactId and come ordered by contact_operator,
     * ascending. An exception is logged only in debug mode, and the task still receives the rows
     * collected before the failure, so it never fails.
     */
    Task<List<NameParts>> loadContactsTask() {
        final TaskCompletionSource<List<NameParts>> taskSource = new TaskCompletionSource<>();
        final List<NameParts> loaded = new ArrayList<>();
        Thread taskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CallerDatabase db = new CallerDatabase(appContext);
                    // Opens the database only if it is not already open; it is closed again once
                    // the cursor has been read.
                    if (db != null && !db.isOpened()) {
                        db.getWritableDb();
                    }

                    // Cleared on the worker thread so that each header field is filled only from
                    // this query's rows.
                    displayName = null;
                    photoUrl = null;
                    locationText = null;
                    emailText = null;

                    Cursor cursor = db.queryWithSingleArgOrder("contactTable", "contact_association = ?", contactId, "contact_operator ASC");
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameColumnIndex = cursor.getColumnIndex("contact_name");
                        int numberColumnIndex = cursor.getColumnIndex("contact_number");
                        int photoColumnIndex = cursor.getColumnIndex("contact_photo");
                        int emailColumnIndex = cursor.getColumnIndex("contact_email");
                        int companyColumnIndex = cursor.getColumnIndex("contact_type");
                        int operatorColumnIndex = cursor.getColumnIndex("contact_operator");
                        int streetColumnIndex = cursor.getColumnIndex("contact_loc");
                        int locationColumnIndex = cursor.getColumnIndex("contact_address");
                        int associationColumnIndex = cursor.getColumnIndex("contact_association");
                        if (AppUtils.debugEnabled) {
                            Log.e(AppUtils.logTag, "Creating to Contact ");
                        }
                        do {
                            NameParts nameParts = new NameParts();
                            // Each header field takes the first non-empty value across rows, so a
                            // name missing from the first row is filled from a later one.
                            if (displayName == null || displayName.length() < 1) {
                                displayName = cursor.getString(nameColumnIndex);
                            }
                            if (photoUrl == null || photoUrl.length() < 1) {
                                photoUrl = cursor.getString(photoColumnIndex);
                            }

                            if (emailText == null || emailText.length() < 1) {
                                emailText = cursor.getString(emailColumnIndex);
                            }

                            if (locationText == null || locationText.length() < 1) {
                                locationText = cursor.getString(locationColumnIndex);
                            }

                            String number = cursor.getString(numberColumnIndex);
                            String company = cursor.getString(companyColumnIndex);
                            String operatorName = cursor.getString(operatorColumnIndex);
                            String location = cursor.getString(streetColumnIndex);
                            String name = cursor.getString(nameColumnIndex);
                            String photo = cursor.getString(photoColumnIndex);
                            String associationType = cursor.getString(associationColumnIndex);

                            // NameParts is used as a holder: prefix is the number, suffix the
                            // operator, givenName the contact_loc value, organization the
                            // contact_type value, middleName the name, nickname the photo and
                            // surname the association. The click handlers read the same slots.
                            nameParts.setPrefix(number);
                            nameParts.setSuffix(operatorName);
                            nameParts.setGivenName(location);
                            nameParts.setOrganization(company);
                            nameParts.setMiddleName(name);
                            nameParts.setNickname(photo);
                            nameParts.setSurname(associationType);
                            loaded.add(nameParts);
                            if (AppUtils.debugEnabled) {
                                Log.e(AppUtils.logTag, "Numbers Added ");
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                    if (db != null && db.isOpened()) {
                        db.close();
                    }
                } catch (Exception e) {
                    if (AppUtils.debugEnabled) {
                        Log.e(AppUtils.logTag, "Contacts Exception ");
                        e.printStackTrace();
                    }
                }
                // Set outside the try so the task completes even after an exception.
                taskSource.setResult(loaded);
            }
        });
        taskThread.start();
        return taskSource.getTask();
    }

    @Override
    public void onCallClicked(int position) {
        // position indexes the list from the last completed load and must be within it.
        NameParts nameParts = contacts.get(position);
        if (AppUtils.debugEnabled) {
            Log.e(AppUtils.logTag, "Call : " + nameParts.getPrefix());
        }
        // A SecurityException, which ACTION_CALL throws when the call permission is not granted,
        // is caught and ignored, so no call starts.
        try {
            AnalyticsLogger.logContentSelection(getApplicationContext(), "Call", "Call", "OutGoing", "ContactView");
            String number = nameParts.getPrefix();
            // An unescaped '#' would begin the URI fragment and cut off the number, so such
            // numbers go through AppUtils.encodeHash first.
            if (number != null && number.contains("#")) {
                number = AppUtils.encodeHash(number);
            }
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (SecurityException e) {

        }
    }

    @Override
    public void onSmsClicked(int position) {
        NameParts nameParts = contacts.get(position);
        if (AppUtils.debugEnabled) {
            Log.e(AppUtils.logTag, "SMS : " + nameParts.getPrefix());
        }
        try {
            // First tries the generic SMS compose intent with the number in the "address" extra;
            // any exception, such as no matching activity, switches to the smsto: fallback.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("address", nameParts.getPrefix());
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);

        } catch (Exception e) {
            // On Android M and later the fallback is directed to the default SMS app when one is
            // set; otherwise the system chooses a handler.
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(appContext);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(nameParts.getPrefix().toString())));
            if (null != defaultSmsPackageName && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                sendIntent.setPackage(defaultSmsPackageName);
            startActivity(sendIntent);
        }
    }

    @Override
    public void onPinClicked(int position) {
        NameParts nameParts = contacts.get(position);
        if (AppUtils.debugEnabled) {
            Log.e(AppUtils.logTag, "Pin : " + nameParts.getPrefix());
        }
        boolean isNewNumber = true;
        // Duplicates are found by comparing this row's number with each stored entry's photo slot,
        // the same slot this method fills with the number.
        PinnedContact pinnedNumber = new PinnedContact();
        pinnedNumber.setPhone(nameParts.getMiddleName());
        pinnedNumber.setLabel(nameParts.getNickname());
        pinnedNumber.setName(nameParts.getSurname());
        pinnedNumber.setPhoto(nameParts.getPrefix());
        pinnedNumber.setHidden(true);
        pinnedNumber.setPinned(false);

        // A null list starts a new one, and an empty list simply gains this entry. Otherwise the
        // entry is appended only when no stored number matches under PhoneNumberUtils.compare,
        // which ignores formatting differences.
        List<PinnedContact> rows = pinStorage.loadPinned();
        if (rows != null && rows.size() == 0) {
            rows.add(pinnedNumber);
        } else if (rows != null) {
            int nRows = rows !=null?rows.size():0;
            for (int i = 0; i < nRows; i++) {
                PinnedContact pinned = rows.get(i);
                if (PhoneNumberUtils.compare(nameParts.getPrefix(),pinned.getPhoto())){
                    isNewNumber = false;
                    break;
                }
            }
            if (isNewNumber) {
                rows.add(pinnedNumber);
            }
        } else {
            rows = new ArrayList<>();
            rows.add(pinnedNumber);
        }
        // The list is saved and the toast shown even when the number was already pinned and
        // nothing was added.
        if (pinStorage != null && rows != null && rows.size() > 0) {
            pinStorage.savePinned(rows);
            android.widget.Toast.makeText(this, "Number is Pinned", android.widget.Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBlockClicked(int position) {
        NameParts nameParts = contacts.get(position);
        String number = nameParts.getPrefix();
        if (AppUtils.debugEnabled) {
            Log.e(AppUtils.logTag, "Block : " + nameParts.getPrefix());
        }
        // Runs on the main thread, opening the database, inserting one row and closing it within
        // the click.
        CallerDatabase db = new CallerDatabase(CallerContactViewActivity.this);
        if (db != null && !db.isOpened()) {
            db.getWritableDb();
        }
        ContentValues blockValues = new ContentValues();
        blockValues.put("BNUMBER", number);
        // BNAME is added only when a name exists, so a nameless number is stored with BNUMBER
        // alone.
        if (nameParts.getMiddleName() != null) {
            blockValues.put("BNAME", nameParts.getMiddleName());
        }
        db.insertBlockCall(blockValues);
        Toast.makeText(this, getString(R.string.contact_block), Toast.LENGTH_LONG).show();
        if (db != null && db.isOpened()) {
            db.close();
        }

    }
}
