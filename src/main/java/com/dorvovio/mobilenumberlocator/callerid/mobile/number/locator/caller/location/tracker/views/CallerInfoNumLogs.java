/*
 * Shows the call records stored for one phone number, which comes from the launching intent's
 * "number" extra, along with that contact's name and photo and a floating menu of actions. Each
 * onResume starts a LoadCallLogTask, which queries the app's CallerDatabase table on a pool
 * thread, builds a list of PhoneEntry rows, then hands it back through the handler to set a
 * NumberDetailsAdapter on the RecyclerView. In the same onResume, lookupContactName and
 * loadContactPhoto resolve the contact. They share the photo, contactId and contactUri fields,
 * which the toolbar, backdrop and performAction then read. Menu buttons route to performAction by
 * numeric code.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.NumberDetailsAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PhoneEntry;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AnalyticsLogger;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

import org.solovyev.android.views.llm.LinearLayoutManager;

/**
 * Gives out the CallLog of given number
 */
public class CallerInfoNumLogs extends AppCompatActivity {

    private CallerDatabase database;
    /**
     * Receives message 2001, sent by the load task once records are assigned, and rebuilds the
     * list adapter; any other message code is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 2001:
                    updateList();
                    break;
            }
        }
    };
    /**
     * Load flag shared by every instance: queryCallRecords sets it to 600 on entry and back to 500
     * on success or exception, and the progress dialog's key listener reads it.
     */
    private static int sLoadState = 500;
    /**
     * Replaced wholesale by the task's freshly built list on each finished load, never appended
     * to, so repeated resumes do not duplicate rows.
     */
    private ArrayList<PhoneEntry> callRecords;
    private String number;
    private RecyclerView recyclerView;
    private FloatingActionsMenu optionsMenu;
    private RelativeLayout adLayout;
    /**
     * Contact row id set by lookupContactName when the number matches a contact; performAction
     * code 3 uses it to open that contact.
     */
    private long contactId;
    private Uri contactUri = null;
    private AdView adView;
    /**
     * Written by lookupContactName (reset to null, then the thumbnail) and possibly overwritten by
     * loadContactPhoto's larger photo; onResume paints it as the toolbar backdrop.
     */
    private Bitmap photo;
    private ImageView backdrop;
    private CollapsingToolbarLayout collapsingToolbar;

    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(AppUtils.collapseBarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // Everything below depends on this number: the contact lookups, the database query, and
        // every action in performAction.
        number = intent.getStringExtra("number");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        adView = (AdView) findViewById(R.id.adView);

        // The ad view is set to GONE when offline so it takes no layout space and no request is
        // made.
        if (GllobalItem.isOnline(CallerInfoNumLogs.this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }


        collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.collapsing_toolbar);
        backdrop = (ImageView) findViewById(R.id.backdrop);


        adLayout = (RelativeLayout) findViewById(R.id.adlayout);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(llm);
        Drawable divider = getResources().getDrawable(R.drawable.dividerlistview);

        org.solovyev.android.views.llm.DividerItemDecoration itemDecoration = new org.solovyev.android.views.llm.DividerItemDecoration(divider, true, true);
        recyclerView.addItemDecoration(itemDecoration);

        if (callRecords == null) {
            callRecords = new ArrayList<>();
        }


        // Opened for writing if not already open and kept for the activity's lifetime, because the
        // background query reads through this instance.
        database = new CallerDatabase(getApplicationContext());

        if (database != null) {
            if (database != null && database.isOpened() == false) {
                database.getWritableDb();
            }
            // Each option collapses the menu before acting; call, message and block also decrement
            // the ads counter, while the statistics option does not.
            optionsMenu = (FloatingActionsMenu) findViewById(R.id.right_labels);
            findViewById(R.id.stat_opt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsMenu.collapse();
                    performAction(7);
                }
            });
            findViewById(R.id.call_opt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.decrementAdsCounter();
                    optionsMenu.collapse();
                    performAction(1);
                }
            });
            findViewById(R.id.msg_opt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.decrementAdsCounter();
                    optionsMenu.collapse();
                    performAction(2);
                }
            });
            findViewById(R.id.block_opt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.decrementAdsCounter();
                    optionsMenu.collapse();
                    performAction(4);
                }
            });
        }

    }

    /**
     * Dispatches an action code: 1 call, 2 message, 3 add or view the contact, 4 block, 7
     * statistics screen; onCreate wires codes 1, 2, 4 and 7, and any other code does nothing.
     */
    protected void performAction(int optionId) {

        switch (optionId) {
            case 1:
                try {
                    AnalyticsLogger.logContentSelection(getApplicationContext(), "Call",
                            "Call", "OutGoing", "NumberDetails");
                    // ACTION_CALL dials immediately, not via the dialer; without the call
                    // permission it throws SecurityException, which is turned into a toast.
                    startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + number)));
                } catch (SecurityException e) {
                    if (AppUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "Please enable the Call Permission", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                try {
                    // The first attempt opens a messaging app by MIME type; if that start throws,
                    // the fallback uses a smsto: URI, pinned to the default SMS app on Android M
                    // and later when one is set.
                    Intent messageIntent = new Intent(
                            Intent.ACTION_VIEW);
                    messageIntent.putExtra("address", number);
                    messageIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(messageIntent);
                } catch (Exception ex) {
                    Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                            Uri.parse("smsto:" + Uri.encode(number.toString())));
                    String defaultPackage =
                            Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
                    if (defaultPackage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        smsIntent.setPackage(defaultPackage);
                    }
                    startActivity(smsIntent);
                }
                break;
            case 3:
                String lookupName = lookupContactName(number);

                // An empty name means no contact matched, so the insert screen opens prefilled
                // with the number; otherwise the existing contact is viewed using the contactId
                // this same lookup just stored.
                if (lookupName.equalsIgnoreCase("")) {
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // formulate the URI for the integer contact row ID that you want to view
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(contactId));
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 7:
                // The statistics screen receives the number nested in a Bundle under "nextdata",
                // with key "statusnumber".
                Intent callStatIntent = new Intent(CallerInfoNumLogs.this, CallLogStaticsCall.class);
                Bundle extra = new Bundle();
                extra.putString("statusnumber", number);
                callStatIntent.putExtra("nextdata", extra);
                startActivity(callStatIntent);
                break;
            case 4:

                // Blocking uses its own CallerDatabase instance, opened here and closed after the
                // insert, separate from the activity's shared one.
                CallerDatabase blockDatabase = new CallerDatabase(getApplicationContext());
                if (database != null) {
                    if (blockDatabase != null && blockDatabase.isOpened() == false) {
                        blockDatabase.getWritableDb();
                    }
                    if (blockDatabase != null && blockDatabase.isOpened() == false) {
                        blockDatabase.getWritableDb();
                    }
                    ContentValues values = new ContentValues();
                    values.put("BNUMBER", number);
                    String lookUp = lookupContactName(number);
                    // The BNAME column is filled only when the number resolves to a non-empty
                    // contact name; otherwise the row carries just BNUMBER.
                    if (lookUp != null && !lookUp.equalsIgnoreCase("")) {
                        values.put("BNAME", lookUp);
                    }
                    blockDatabase.insertBlockCall(values);
                    Toast.makeText(CallerInfoNumLogs.this, getString(R.string.contact_block),
                            Toast.LENGTH_LONG).show();
                    if (blockDatabase != null && blockDatabase.isOpened()) {
                        blockDatabase.close();
                    }
                    break;
                }
                break;
        }
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow counts as leaving the screen, like back, so it also
                // decrements the ads counter before finishing.
                AppUtils.decrementAdsCounter();
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void updateList() {
        // A new adapter is built over the current list each time rather than notifying the old
        // one, since callRecords may now be a different list object.
        recyclerView.setAdapter(new NumberDetailsAdapter(this, callRecords));
    }

    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        // The load runs on the thread-pool executor, so it can overlap other AsyncTasks; the
        // contact lookups below still run on the UI thread.
        new LoadCallLogTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Order matters: lookupContactName first resets photo and stores the thumbnail, then
        // loadContactPhoto may replace it with a larger image before the backdrop is painted.
        String label = lookupContactName(number);
        if (AppUtils.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            loadContactPhoto(number);
        }

        if (photo != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), photo);
            if (AppUtils.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                backdrop.setBackground(drawable);
            } else {
                backdrop.setBackgroundDrawable(drawable);
            }
        } else {
            if (AppUtils.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                backdrop.setBackground(new ColorDrawable(AppUtils.primaryColor));
            } else {
                backdrop.setBackgroundDrawable(new ColorDrawable(AppUtils.primaryColor));
            }
        }
        // Names of two characters or fewer fall back to the raw number; for example, "Al" shows
        // the number, and "Ann" shows the name.
        if (label != null && label.length() > 2) {
            collapsingToolbar.setTitle(label);
        } else {
            collapsingToolbar.setTitle(number);
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Returns null for an invalid number or on any exception, "" when no contact matches, and
     * otherwise the display name. As side effects it sets contactId, contactUri and the photo
     * thumbnail.
     */
    public String lookupContactName(String number) {
        Cursor cursor = null;
        try {

            if (AppUtils.isInvalidPhoneNumber(number)) {
                return null;
            }

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));

            cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);

            photo = null;
            String name = "";

            if (cursor != null && cursor.moveToFirst()) {
                // On a PhoneLookup row, the "_id" column is the contact's id, so it can build a
                // Contacts URI directly.
                contactId = cursor.getLong(cursor.getColumnIndex("_id"));
                contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                name = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));

                if (contactUri != null) {
                    InputStream input = Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
                    if (input != null) {
                        photo = BitmapFactory.decodeStream(input);
                    }
                }
            }

            // The cursor is closed here on the normal path; the finally block covers the exception
            // path, and nulling it prevents a second close.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return name;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.decrementAdsCounter();
    }

    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Finds the contact id for the number, keeping the last matching row, and loads the contact's
     * preferred high-resolution photo. If that stream is null, it falls back to reading the
     * display_photo file. Any exception leaves photo unchanged.
     */
    public void loadContactPhoto(String number) {
        if (AppUtils.isInvalidPhoneNumber(number)) {
            photo = null;
            return;
        }
        // This string is a sentinel meaning no match; it still parses as an int, since -1111111111
        // is within the int range.
        String id = "-1111111111";
        Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{Phone.DISPLAY_NAME, Phone._ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndexOrThrow(Phone._ID));
            }
            cursor.close();
            cursor = null;
        }
        long contactId = Integer.parseInt(id);
        // Only a real contact id reaches the photo lookup; on no match, photo keeps whatever
        // lookupContactName left.
        if (contactId != -1111111111) {
            Uri person = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
            Uri photoUri = Uri.withAppendedPath(person, "display_photo");
            try {
                InputStream input = Contacts.openContactPhotoInputStream(getContentResolver(),
                        person, true);
                if (input != null) {
                    photo = BitmapFactory.decodeStream(input);
                } else {
                    AssetFileDescriptor fd =
                            getContentResolver().openAssetFileDescriptor(photoUri, "r");
                    if (fd != null) {
                        FileInputStream inputStream = fd.createInputStream();
                        if (inputStream != null) {
                            photo = BitmapFactory.decodeStream(inputStream);
                        }
                    }
                }
            } catch (Exception e) {
                // no photo available for this contact
            }

        }
    }

    /**
     * Inner (non-static) task: it reads the activity's number, database and handler, and writes
     * the result into callRecords.
     */
    public class LoadCallLogTask extends AsyncTask<String, Integer, Boolean> {

        String label = null;
        private ArrayList<PhoneEntry> records = new ArrayList<>();
        private Context context;
        private Activity activity;
        private ProgressDialog progressDialog;

        public LoadCallLogTask(Activity activity) {
            super();
            this.activity = activity;
            context = this.activity;

            // The dialog theme follows the AppUtils mode flags; in honeycomb mode the window
            // background is also swapped for a transparent drawable.
            if (AppUtils.honeycombMode) {
                progressDialog = new ProgressDialog(context,
                        android.R.style.Theme_Holo_Light_Dialog);

                progressDialog.getWindow().setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.transparent_drawable));
            } else if (AppUtils.lollipopMode) {
                progressDialog = new ProgressDialog(context,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                progressDialog = new ProgressDialog(context);
            }

            // The back key is consumed whenever sLoadState is not 500, so back cannot dismiss the
            // dialog mid-query; returning false leaves all other keys to default handling.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (sLoadState != 500) {
                            return true;
                        }
                    }
                    return false;
                }
            });

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setIcon(android.R.drawable.ic_dialog_info);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return queryCallRecords(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        protected void onPostExecute(Boolean result) {
            onTaskFinished(result);
        }

        protected void onTaskFinished(Boolean result) {
            try {
                // The dialog is dismissed only if the activity is still alive and it is showing,
                // and any dismissal error is swallowed. The records are then published even when
                // the query returned false, which yields an empty list.
                if ((activity.isFinishing() == false) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
            callRecords = records;
            handler.sendEmptyMessage(2001);
        }

        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            // progress[0] is the percentage computed in queryCallRecords.
            progressDialog.setProgress(progress[0]);
        }

        /**
         * Matches three spellings of the number with an OR selection. For "+919876543210" it drops
         * the first three characters to get "9876543210", and also tries "09876543210". For
         * "09876543210" it also tries "9876543210" and "+919876543210". For "9876543210" it also
         * tries "09876543210" and "+919876543210".
         */
        protected Boolean queryCallRecords(String... params) {
            Cursor cursor = null;
            sLoadState = 600;

            try {

                // quotes doubled so the number can be placed inside the SQL literal
                String safeNumber = number == null ? null : number.replace("'", "''");
                String selection = "";
                if (safeNumber != null && safeNumber.startsWith("+")) {
                    String endStr = safeNumber.substring(3);
                    selection = " NUMBER = '" + safeNumber + "' OR " + "NUMBER = '" + endStr
                            + "'"
                            + " OR " + "NUMBER = '0" + endStr + "'";

                } else if (safeNumber != null && safeNumber.startsWith("0")) {
                    String endStr = safeNumber.substring(1);
                    selection = " NUMBER = '" + safeNumber + "' OR " + "NUMBER = '" + endStr
                            + "'"
                            + " OR " + "NUMBER = '+91" + endStr + "'";

                } else {
                    String startStr = "0" + safeNumber;
                    selection = " NUMBER = '" + safeNumber + "' OR " + "NUMBER = '" + startStr
                            + "'"
                            + " OR " + "NUMBER = '+91" + safeNumber + "'";

                }


                // Rows come back ordered by PLACENAME descending, which is the column each entry
                // uses as its date.
                cursor = database.queryWithSingleArgOrder("callinfotable", selection,
                        (String) null, "PLACENAME DESC");


                // A null cursor or no rows returns false before any entries are built.
                if (cursor == null || cursor.getCount() == 0) {
                    return false;
                }
                progressDialog.setMax(cursor.getCount());
                int count = 0;
                if (cursor.moveToFirst()) {
                    do {
                        PhoneEntry entry = new PhoneEntry();

                        entry.setDate(cursor.getString(cursor.getColumnIndexOrThrow("PLACENAME")));

                        entry.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("TIME")));

                        entry.setCallType(cursor.getString(cursor.getColumnIndexOrThrow("CALLTYPE")));
                        records.add(entry);
                        count++;
                        // Uses float division so early rows do not truncate to 0; for example, 1
                        // of 3 gives 33 and 3 of 4 gives 75.
                        int percent = (int) (((float) count / cursor.getCount()) * 100);

                        publishProgress(percent);

                    } while (cursor.moveToNext());
                    cursor.close();
                    cursor = null;
                }
                sLoadState = 500;
                return true;
            } catch (Exception e) {
                // Any failure resets the flag so back works again, and reports false; records
                // keeps whatever rows were added before the error.
                sLoadState = 500;
                return false;
            }
        }
    }

}
