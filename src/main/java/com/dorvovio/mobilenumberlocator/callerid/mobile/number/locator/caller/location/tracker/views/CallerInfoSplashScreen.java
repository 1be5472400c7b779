package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.contactlookup.ContactLookupTask;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.StateCodeDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleProgressBar;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.KeyValue;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ContactAppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.PasswordCipher;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class CallerInfoSplashScreen extends AppCompatActivity {

    private int splashDelay;
    private TextView analyzingText;
    private CircleProgressBar progressBar;
    private boolean isDataReady;
    private boolean isSyncDone;

    private static int copyPhase = 500;
    private String location;
    private String operator;
    private Context appContext;
    private boolean isInternetAvailable = false;
    CloudManager cloudManager;
    private AdView adView;
    private AppPreferences prefs;
    private StateCodeDatabase dbHelper;
    private boolean paused;
    boolean pendingRetry = false;
    Handler handler = new Handler(new MessageCallback());

    private RelativeLayout privacyLayout;
    private Boolean tosAccepted = false;
    private Button acceptButton;
    private TextView acceptText;


    private String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG,
    };
    private ArrayList<String> missingPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        cloudManager = CloudManager.getInstance();

        // Admob initialization
        adView = (AdView) findViewById(R.id.adView);
        if (GllobalItem.isOnline(this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        AppUtils.applyTheme(this);

        ((RelativeLayout) findViewById(R.id.mainlay)).setBackgroundResource(AppUtils.splashBgDrawable);
        AppUtils.detectApiLevel();
        appContext = getApplicationContext();
        AppUtils.computeScreenSizes(appContext);
        acceptText = (TextView) findViewById(R.id.accept_text);
        prefs = AppPreferences.getInstance(getApplicationContext());
        try {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10101);
        } catch (Exception ex) {
            if (AppUtils.debugEnabled)
                ex.printStackTrace();
        }
        progressBar = ((CircleProgressBar) findViewById(R.id.progressWithArrow));
        privacyLayout = (RelativeLayout) findViewById(R.id.accept_privacy_layout);
        analyzingText = (TextView) findViewById(R.id.analyzing_data);
        acceptButton = (Button) findViewById(R.id.letsbeginsplash);
        // Track app launch
        CallerIdApplication.getInstance().trackEvent("CallerSplashScreen", "AppLaunch", "Updated");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AppUtils.debugEnabled)
            Log.e(AppUtils.logTag, "onStart Is Called");

        // Check For Privacy Agreed
        tosAccepted = prefs.getBoolean("p_tos_accepted", false);
        if (!tosAccepted) {
            acceptButton.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.VISIBLE);
            privacyLayout.startAnimation(AnimationUtils.loadAnimation(CallerInfoSplashScreen.this, R.anim.bottom_up));

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setTosAccepted to pref
                    prefs.setBoolean("p_tos_accepted", true);
                    CallerIdApplication.getInstance().trackEvent("CallerSplashScreen", "AppLaunch", "Privacy Accepted");
                    privacyLayout.setVisibility(View.GONE);
                    if (AppUtils.sdkVersion < Build.VERSION_CODES.M) {
                        startLoading();
                    } else if (checkPermissions(true)) {
                        startLoading();
                    }
                }
            });
        } else {
            if (AppUtils.sdkVersion < Build.VERSION_CODES.M) {
                startLoading();
            } else if (checkPermissions(true)) {
                startLoading();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.debugEnabled)
            Log.e(AppUtils.logTag, "OnResume Is Called");
        paused = false;
        // Check for privacy
        tosAccepted = prefs.getBoolean("p_tos_accepted", false);
        if (!tosAccepted) {
            privacyLayout.setVisibility(View.INVISIBLE);
            privacyLayout.setVisibility(View.VISIBLE);
            privacyLayout.startAnimation(AnimationUtils.loadAnimation(CallerInfoSplashScreen.this, R.anim.bottom_up));
        }
        // ask for permission
        if (tosAccepted) {
            if (pendingRetry) {
                pendingRetry = false;
                if (checkPermissions(true)) {
                    startLoading();
                }
            }
        }
    }

    private boolean checkPermissions(boolean request) {
        missingPermissions = new ArrayList<String>();
        for (int i = 0; i < requiredPermissions.length; i++) {
            int state = ContextCompat.checkSelfPermission(this, requiredPermissions[i]);
            if (state != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(requiredPermissions[i]);
            }
        }
        if (missingPermissions.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                missingPermissions.toArray(new String[missingPermissions.size()]), 2000);

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (AppUtils.debugEnabled)
            Log.e(AppUtils.logTag, "onRequestPermissionsResult Is called");
        boolean allGranted = true;
        switch (requestCode) {
            case 2000: {
                if (permissions.length == 0) {
                    if (AppUtils.debugEnabled)
                        Log.e(AppUtils.logTag, "permissions.length");
                    return;
                }
                if (grantResults.length > 0) {
                    for (int eachResult : grantResults) {
                        if (eachResult != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                        }
                    }
                }
                if (allGranted) {
                    startLoading();
                } else {
                    for (String permission : permissions) {
                        if (ActivityCompat
                                .shouldShowRequestPermissionRationale(CallerInfoSplashScreen.this,
                                        permission)) {
                            //denied
                            if (AppUtils.debugEnabled)
                                Log.e(AppUtils.logTag, permission);
                            showPermissionDialog(
                                    "Some Permissions are required for this app work properly are not enabled. Please check!.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE: {
                                                    checkPermissions(true);
                                                    break;
                                                }
                                                case DialogInterface.BUTTON_NEGATIVE: {
                                                    finish();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                            );
                            return;
                        } else {
                            if (ContextCompat
                                    .checkSelfPermission(CallerInfoSplashScreen.this,
                                            permission) != PackageManager.PERMISSION_GRANTED) {
                                if (AppUtils.debugEnabled)
                                    Log.e(AppUtils.logTag, "set to never ask again" + permission);
                                new AlertDialog.Builder(CallerInfoSplashScreen.this)
                                        .setMessage("Some Permissions are required for this app work properly are not enabled. Please allow them in Settings.")
                                        .setTitle(getString(R.string.permission_req))
                                        .setPositiveButton("Settings", new CallerInfoSplashScreenSettingsListener(CallerInfoSplashScreen.this))
                                        .setNegativeButton("Cancel", new CallerInfoSplashScreenFinishListener(CallerInfoSplashScreen.this)).create().show();
                                return;
                            } else {
                                if (AppUtils.debugEnabled)
                                    Log.e(AppUtils.logTag, permission);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void showPermissionDialog(String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CallerInfoSplashScreen.this);
        builder.setMessage(msg)
                .setTitle(getString(R.string.permission_req))
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener).create().show();
    }

    private void startLoading() {
        if (dbHelper != null) // already loading: onStart runs again when the user comes back
            return;
        dbHelper = new StateCodeDatabase(appContext);
        if (dbHelper != null) {
            if (!dbHelper.isOpened()) {
                dbHelper.getWritableDb();
            }
        }
        acceptButton.setVisibility(View.GONE);
        isDataReady = false;
        isSyncDone = false;


        if (prefs != null) {
            isDataReady = prefs.getBoolean(AppPreferences.launchSetKey);
            isSyncDone = prefs.getBoolean(AppPreferences.newDbAnalysisKey);
            if (prefs.getBoolean("ist_time_twenty_four_IS_ISTLAUNCH_SET_KEY_XTWO2")) {
                CallerIdApplication.getInstance().trackEvent("ICI", "First_timeLaunch", "Launch");
                prefs.setBoolean("ist_time_twenty_four_IS_ISTLAUNCH_SET_KEY_XTWO2", false);
            }
        }

        if (isDataReady) {
            splashDelay = 1000;
            analyzingText.setText(R.string.app_launch);
            progressBar.setColorSchemeResources(R.color.green);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
            handler.sendEmptyMessageDelayed(333, splashDelay);

        } else {
            splashDelay = 5000;
            Toast toast = Toast.makeText(appContext, getString(R.string.ten_twentmsg), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (prefs.getIntOrDefault("toast_color_bg") == -11) {
                prefs.setInt("toast_color_bg", getApplicationContext().getResources().getColor(R.color.dblue));
                prefs.setInt("toast_text_color", 1);
            }
            toast.show();
            analyzingText.setText(R.string.analyze);
            progressBar.setColorSchemeResources(R.color.orange);
            progressBar.setVisibility(View.VISIBLE);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CallerInfoSplashScreen.this);
            SharedPreferences.Editor editor = pref.edit();
            try {
                String cipheredtext = new PasswordCipher()
                        .encrypt("eze47" + getResources()
                                        .getString(R.string.admob_unit_id),
                                "CIPHER_PASSWORD_PLACEHOLDER");
                editor.putString("PASSWORD_SET_KEY", cipheredtext);
                editor.commit();

            } catch (Exception ex) {
                if (AppUtils.debugEnabled)
                    ex.printStackTrace();
            }
            handler.sendEmptyMessageDelayed(200, splashDelay);
        }
        new NetworkCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        if (isDataReady && isSyncDone) {
            super.onBackPressed();
            handler.removeMessages(333);
        } else if (copyPhase != 500) {
            AlertDialog.Builder builder;
            try {
                if (AppUtils.preHoneycombMode) {
                    builder = new AlertDialog.Builder(this);
                } else {
                    builder = new AlertDialog.Builder(this, AppUtils.pendingCount);
                }
            } catch (Exception e) {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle(R.string.warning);
            builder.setMessage(getString(R.string.alert_title));

            builder.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    handler.removeMessages(333);
                    finish();
                }
            });
            builder.setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    dialoginterface.dismiss();
                }
            });
            builder.create().show();
        } else {
            super.onBackPressed();
            handler.removeMessages(333);
            handler.removeMessages(200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            if (dbHelper.isOpened()) {
                dbHelper.close();
            }
        }
    }

    private void launchCallLog() {
        startActivity(new Intent(getApplicationContext(), CallLogListActivity.class));
        finish();
    }

    private void launchCallLogFromTimeout() {
        startActivity(new Intent(getApplicationContext(), CallLogListActivity.class));
        finish();

    }

    private class NetworkCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return runCheck(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setInternetFlag(result);
        }

        protected Boolean runCheck(Void... params) {
            return hasConnectivity();
        }

        protected void setInternetFlag(Boolean isInternetAvailable) {
            CallerInfoSplashScreen.this.isInternetAvailable = isInternetAvailable;
        }

        public boolean hasConnectivity() {
            try {
                ConnectivityManager manager = (ConnectivityManager) CallerIdApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                for (NetworkInfo info : manager.getAllNetworkInfo()) {
                    if (info.isConnected()) {
                        if (canReachGoogle()) return true;
                    }
                }
                return false;
            } catch (Exception ex) {
                if (AppUtils.debugEnabled)
                    Log.e(AppUtils.logTag, "Internet is not Available");
                return false;
            }
        }

        public boolean canReachGoogle() {
            try {
                URL url = new URL("http://www.google.com");
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(300);
                connection.connect();
                if (AppUtils.debugEnabled)
                    Log.e(AppUtils.logTag, "Internet is Available");
                return true;
            } catch (Exception ex) {
                if (AppUtils.debugEnabled)
                    Log.e(AppUtils.logTag, "Internet is not reachable");
                if (AppUtils.debugEnabled)
                    ex.printStackTrace();
                return false;
            }

        }
    }

    class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 200:
                    startCopyTask();
                    break;

                case 333:
                    launchCallLogFromTimeout();
                    break;
                case 444:
                    copyCallLogsThenOpen();
                    break;
            }
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (AppUtils.debugEnabled)
            Log.e(AppUtils.logTag, "OnPause Is Called");
    }

    public class CallLogCopyTask extends AsyncTask<String, Integer, Boolean> {
        private Context context;
        private Activity activity;
        String unusedText = null;
        public final Uri callLogUri = Uri.parse("content://call_log/calls");
        private Cursor callCursor = null;
        private ContentValues callValues;
        private int smsReceived = 0;
        private int smsSent = 0;
        private String number = null;
        private Cursor detailCursor;
        private CallerDatabase callDb;
        private int disCount;
        private ContentValues geoValues;
        public final Uri smsUri = Uri.parse("content://sms");

        public CallLogCopyTask(Activity act) {
            activity = act;
            context = activity;
        }

        @Override
        protected void onPreExecute() {

            try {
                progressBar.setColorSchemeResources(R.color.green);
                analyzingText.setText(R.string.copy_data);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);

            } catch (Exception ex) {

                if (AppUtils.debugEnabled)
                    ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCopyFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onCopyProgress(values);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return copyCallLogs(params);
        }

        protected void onCopyFinished(Boolean isFinished) {

            try {
                handler.sendEmptyMessageDelayed(444, 100);
                if (prefs == null) {
                    prefs = AppPreferences.getInstance(context);
                }
                prefs.setBoolean(AppPreferences.launchSetKey, isFinished);
                prefs.setBoolean(AppPreferences.newDbAnalysisKey, isFinished);

            } catch (Exception ex) {
                if (AppUtils.debugEnabled)
                    ex.printStackTrace();
            }

        }

        protected void onCopyProgress(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
        }

        protected Boolean copyCallLogs(String... params) {
            copyPhase = 600;
            appContext = context;
            callDb = new CallerDatabase(appContext);
            if (callDb != null) {
                if (!callDb.isOpened()) {
                    callDb.getWritableDb();
                }
            }
            callCursor = getContentResolver().query(callLogUri, null, null, null, CallLog.Calls.DATE + " DESC");
            if (callCursor != null && callCursor.getCount() != 0) {
                int totalCount = callCursor.getCount();
                if (callCursor.moveToFirst()) {
                    int progressCount = 0;
                    do {
                        disCount = 0;
                        callValues = new ContentValues();
                        geoValues = new ContentValues();
                        number = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.NUMBER));
                        callValues.put("NUMBER", number);
                        String callType = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.TYPE));
                        String callName = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        String duration = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.DURATION));
                        String callTime = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.DATE));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            String geocodedLocation = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));
                            if (geocodedLocation != null) {
                                geoValues.put("log_geoloc", geocodedLocation);
                            }
                            String dataUsage = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.DATA_USAGE));
                            if (dataUsage != null) {
                                geoValues.put("log_usage", dataUsage);
                                callValues.put("recents_usage", dataUsage);
                            }
                            String simslotName = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));
                            if (simslotName == null) {
                                simslotName = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME));
                            }
                            if (simslotName != null) {
                                geoValues.put("log_simslot", simslotName);
                            }
                        }
                        String logRef = callCursor.getString(callCursor.getColumnIndex(CallLog.Calls._ID));
                        geoValues.put("NAME", callName);
                        geoValues.put("NUMBER", number);
                        geoValues.put("CALLTYPE", callType);
                        geoValues.put("TIME", duration);
                        geoValues.put("PLACENAME", callTime);
                        geoValues.put("log_association", logRef);
                        callDb.insertRow("callinfotable", geoValues);
                        long durationLong = 0;
                        try {
                            durationLong = Long.parseLong(duration);
                        } catch (Exception ex) {
                            if (AppUtils.debugEnabled)
                                ex.printStackTrace();
                        }
                        int missedCount = 0;
                        int dialCount = 0;
                        int receivedCount = 0;
                        int recentCount = 0;
                        long receivedDuration = 0;
                        long dialDuration = 0;
                        if (callType != null) {
                            // missed ("3") and voicemail ("4") calls add no counts or minutes
                            if (!callType.equals("3") && !callType.equals("4")) {
                                if (callType.equals("2")) {
                                    dialCount = 1;
                                    dialDuration = durationLong;
                                } else if (callType.equals("1")) {
                                    receivedCount = 1;
                                    receivedDuration = durationLong;
                                } else {
                                    callType.equals("5");
                                    disCount = 1;
                                }
                            }
                            recentCount = 1;
                            missedCount = callType.equals("3") || callType.equals("4") ? 1 : 0;
                        }

                        number = number.trim();
                        String searchNumber;
                        if (number != null && number.startsWith("+")) {
                            searchNumber = number.substring(3);
                        } else if (number != null && number.startsWith("0")) {
                            searchNumber = number.substring(1);
                        } else {
                            searchNumber = number;
                        }
                        if (searchNumber != null && !searchNumber.isEmpty()) {
                            detailCursor = callDb.queryWithArg("calldetail", "NUMBER LIKE '%" + searchNumber.replace("'", "''") + "' OR NUMBER = '" + number.replace("'", "''") + "'", (String) null);
                        } else {
                            detailCursor = callDb.queryWithArg("calldetail", "NUMBER = ?", number);
                        }
                        if (detailCursor != null && detailCursor.getCount() != 0) {
                            if (detailCursor.moveToFirst()) {
                                boolean update = false;
                                if (missedCount != 0) {
                                    callValues.put("CMISSNO", missedCount + detailCursor.getInt(detailCursor.getColumnIndexOrThrow("CMISSNO")));
                                    update = true;
                                }
                                if (disCount != 0) {
                                    disCount += detailCursor.getInt(detailCursor.getColumnIndexOrThrow("DISCALLS"));
                                    callValues.put("DISCALLS", disCount);
                                    update = true;
                                }
                                // holds the last parsed stored value; a failed parse keeps the previous one
                                long storedDuration;
                                if (dialCount != 0) {
                                    int dialTotal = dialCount + detailCursor.getInt(detailCursor.getColumnIndexOrThrow("CDAILNO"));
                                    try {
                                        storedDuration = Long.parseLong(detailCursor.getString(detailCursor.getColumnIndexOrThrow("COUTMINS")));
                                    } catch (Exception ex) {
                                        if (AppUtils.debugEnabled)
                                            ex.printStackTrace();
                                        storedDuration = 0;
                                    }
                                    callValues.put("CDAILNO", dialTotal);
                                    callValues.put("COUTMINS", "" + (dialDuration + storedDuration));
                                    update = true;
                                } else {
                                    storedDuration = 0;
                                }
                                if (receivedCount != 0) {
                                    int recvTotal = receivedCount + detailCursor.getInt(detailCursor.getColumnIndexOrThrow("CRECVNO"));
                                    try {
                                        storedDuration = Long.parseLong(detailCursor.getString(detailCursor.getColumnIndexOrThrow("CINMINS")));
                                    } catch (Exception ex) {
                                        if (AppUtils.debugEnabled)
                                            ex.printStackTrace();
                                    }
                                    long inMins = receivedDuration + storedDuration;
                                    try {
                                        callValues.put("CRECVNO", recvTotal);
                                        callValues.put("CINMINS", "" + inMins);
                                        update = true;
                                    } catch (Exception ex) {
                                        copyPhase = 500;
                                        ex.printStackTrace();
                                        return false;
                                    }
                                }

                                storedDuration = 0;
                                try {
                                    storedDuration = Long.parseLong(detailCursor.getString(detailCursor.getColumnIndexOrThrow("CMAXCALL")));
                                } catch (Exception ex) {
                                    if (AppUtils.debugEnabled)
                                        ex.printStackTrace();
                                }
                                if (durationLong > storedDuration) {
                                    callValues.put("CMAXCALL", "" + durationLong);
                                    update = true;
                                }
                                String firstCallValue = detailCursor.getString(detailCursor.getColumnIndexOrThrow("CISTCALL"));
                                long firstCallLong = Long.parseLong(callTime);
                                if (firstCallLong < Long.parseLong(firstCallValue)) {
                                    callValues.put("CISTCALL", "" + firstCallLong);
                                    update = true;
                                }
                                if (update) {
                                    int frequencyCount = 0;
                                    int recentsCount = 0;
                                    frequencyCount = detailCursor.getInt(detailCursor.getColumnIndexOrThrow("recents_frqcount"));
                                    frequencyCount = frequencyCount + 1;
                                    recentsCount = detailCursor.getInt(detailCursor.getColumnIndexOrThrow("recents_count"));
                                    recentsCount = recentsCount + 1;
                                    callValues.put("recents_count", recentsCount);
                                    callValues.put("recents_frqcount", frequencyCount);

                                    if (searchNumber != null && !searchNumber.isEmpty()) {
                                        callDb.updateRows("calldetail", "NUMBER LIKE '%" + searchNumber.replace("'", "''") + "' OR NUMBER = '" + number.replace("'", "''") + "'", callValues, null);
                                    } else {
                                        callDb.updateRows("calldetail", "NUMBER = ?", callValues, number);
                                    }
                                }
                            }
                        } else {
                            // Copy SMS Log
                            copySmsForNumber(callName, number, logRef);
                            callValues.put("CMISSNO", missedCount);
                            callValues.put("CDAILNO", dialCount);
                            callValues.put("DISCALLS", 0);
                            callValues.put("CRECVNO", receivedCount);
                            callValues.put("CINMINS", "" + receivedDuration);
                            callValues.put("COUTMINS", "" + dialDuration);
                            callValues.put("recents_count", recentCount);
                            callValues.put("recents_frqcount", recentCount);
                            callValues.put("SMSREC", smsReceived);
                            callValues.put("SMSSEN", smsSent);
                            callValues.put("CLASTCALL", callTime);
                            callValues.put("CMAXCALL", durationLong);
                            callValues.put("CISTCALL", callTime);
                            callDb.insertRow("calldetail", callValues);
                        }
                        if (detailCursor != null) {
                            detailCursor.close();
                            callValues = null;
                            geoValues = null;
                        }
                        publishProgress((int) ((++progressCount / (float) totalCount) * 100));
                    } while (callCursor.moveToNext());
                    callCursor.close();
                }
                if (callDb != null) {
                    if (callDb.isOpened()) {
                        callDb.close();
                    }
                }
                copyPhase = 500;
                return true;
            }
            if (callDb != null) {
                if (callDb.isOpened()) {
                    callDb.close();
                }
            }
            if (callCursor != null && !callCursor.isClosed()) {
                callCursor.close();
            }
            return true;
        }

        private void copySmsForNumber(String callName, String number, String logRef) {
            smsReceived = 0;
            smsSent = 0;
            Cursor smsCursor = getContentResolver().query(smsUri, null, "address = ? ", new String[]{number}, null);
            if (smsCursor != null) {
                if (smsCursor.moveToFirst()) {
                    do {
                        String callType = null;
                        int type = Integer.parseInt(smsCursor.getString(smsCursor.getColumnIndexOrThrow("type")));
                        String callTime = smsCursor.getString(smsCursor.getColumnIndexOrThrow("date"));
                        if (callTime == null) {
                            callTime = "";
                        }
                        if (type == 1) {
                            callType = 100 + "";
                            smsReceived++;
                        } else {
                            smsSent++;
                            callType = 200 + "";
                        }
                        ContentValues smsValues = new ContentValues();
                        smsValues.put("NAME", callName);
                        smsValues.put("NUMBER", number);
                        smsValues.put("CALLTYPE", callType);
                        smsValues.put("TIME", "-1");
                        smsValues.put("PLACENAME", callTime);
                        smsValues.put("log_association", logRef);
                        callDb.insertRow("callinfotable", smsValues);
                    } while (smsCursor.moveToNext());
                }
                smsCursor.close();
            }
        }
    }

    private void startCopyTask() {
        CallLogCopyTask copyTask = new CallLogCopyTask(CallerInfoSplashScreen.this);
        copyTask.execute();
    }

    private void copyCallLogsThenOpen() {
        copyCallLogsAsync().addOnCompleteListener(CallerInfoSplashScreen.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                ContactLookupTask contactTask = new ContactLookupTask(CallerInfoSplashScreen.this);
                contactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                launchCallLog();
            }
        });
    }

    Task<Void> copyCallLogsAsync() {
        final TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();
        Thread copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues callValues = null;
                CallerDatabase callDb = new CallerDatabase(getApplicationContext());
                if (callDb != null) {
                    if (!callDb.isOpened()) {
                        callDb.getWritableDb();
                    }
                }
                Cursor distinctNumbers = callDb.selectRaw(" SELECT DISTINCT NUMBER FROM callinfotable");
                if (distinctNumbers != null) {
                    if (distinctNumbers.moveToFirst()) {
                        int columnIndex = distinctNumbers.getColumnIndex("NUMBER");
                        ContentValues geoValues = new ContentValues();
                        callValues = new ContentValues();
                        do {
                            String number = distinctNumbers.getString(columnIndex);
                            if (number != null) {
                                KeyValue contactInfo = ContactAppUtils.getContactInfo(getApplicationContext(), number);
                                String name = null;
                                String imagePath = null;
                                if (contactInfo != null) {
                                    name = contactInfo.getKey();
                                    imagePath = contactInfo.getValue();
                                }
                                if (imagePath != null) {
                                    geoValues.put("log_photo", imagePath);
                                }
                                lookupNumberLocation(number, getApplicationContext());
                                geoValues.put("log_loc", location);
                                geoValues.put("log_operator", operator);
                                geoValues.put("NAME", name);
                                if (name != null) {
                                    callValues.put("NAME", name);
                                    if (imagePath != null) {
                                        callValues.put("recents_photo", imagePath);
                                    }
                                    callDb.updateRows("calldetail", "NUMBER = ?", callValues, number);
                                    callValues.clear();
                                }
                                callDb.updateRows("callinfotable", "NUMBER = ?", geoValues, number);
                                geoValues.clear();
                            }
                        } while (distinctNumbers.moveToNext());
                        distinctNumbers.close();
                    }
                }
                if (callDb.isOpened()) {
                    callDb.close();
                }
                completionSource.setResult(null);
            }
        });
        copyThread.start();
        return completionSource.getTask();
    }

    private void lookupNumberLocation(String phoneNumber, Context context) {
        String countryName = "";
        try {
            if (!dbHelper.isOpened()) {
                dbHelper.getWritableDb();
            }
            if (phoneNumber != null) {
                if (phoneNumber.startsWith("+91")) {
                    countryName = "India";
                    phoneNumber = phoneNumber.substring(3);
                } else {
                    if (!phoneNumber.startsWith("+") && !phoneNumber.startsWith("00")) {
                        countryName = "India";
                        phoneNumber = phoneNumber.trim().replaceFirst("^0+(?!$)", "");
                    } else {
                        countryName = "other";
                        phoneNumber = phoneNumber.trim().replaceFirst("^0+(?!$)", "+");
                    }
                }

            }

            if (phoneNumber != null && countryName.equals("India") && (phoneNumber.length() > 4)) {

                String series = phoneNumber.substring(0, 4);
                series = series.trim().replaceFirst("^0+(?!$)", "");

                if (phoneNumber.startsWith("140")) {
                    if (phoneNumber.length() > 5) {
                        series = phoneNumber.substring(0, 6);
                        Cursor cursor = dbHelper.queryWithArg("msccodes", "series = ? ", series);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                String circle = cursor.getString(cursor.getColumnIndexOrThrow("telecomcircle"));
                                cursor.getString(cursor.getColumnIndexOrThrow("operators"));
                                cursor.getString(cursor.getColumnIndexOrThrow("gsmcdma"));
                                this.operator = "TeleMark";
                                this.location = circle;
                                cursor.close();
                                return;
                            }
                        }
                    }
                    this.operator = "Unknown";
                    this.location = "Unknown";
                } else {
                    Cursor cursor = dbHelper.queryWithArg("msccodes", "series = ? ", series);
                    Cursor twoDigitStdCursor = dbHelper.queryWithArg("stdcode", "code = ? ", series.substring(0, 2));
                    Cursor threeDigitStdCursor = dbHelper.queryWithArg("stdcode", "code = ? ", series.substring(0, 3));
                    Cursor fourDigitStdCursor = dbHelper.queryWithArg("stdcode", "code = ? ", series);
                    if (cursor != null && cursor.moveToFirst()) {
                        String circle = cursor.getString(cursor.getColumnIndexOrThrow("telecomcircle"));
                        String operator = cursor.getString(cursor.getColumnIndexOrThrow("operators"));
                        cursor.getString(cursor.getColumnIndexOrThrow("gsmcdma"));

                        if (cursor.getCount() > 1
                                && phoneNumber != null && phoneNumber.length() > 4) {
                            series = phoneNumber.substring(0, 5);
                            cursor = dbHelper.queryWithArg("msccodes", "series = ? ", series);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    circle = cursor.getString(cursor.getColumnIndexOrThrow("telecomcircle"));
                                    operator = cursor.getString(cursor.getColumnIndexOrThrow("operators"));
                                    cursor.getString(cursor.getColumnIndexOrThrow("gsmcdma"));
                                }
                            }
                        }
                        this.operator = operator;
                        this.location = circle;

                    } else {
                        String city = null;
                        String state = null;
                        char operatorType = '\u0002';

                        if (twoDigitStdCursor != null && twoDigitStdCursor.moveToFirst()) {
                            city = twoDigitStdCursor.getString(twoDigitStdCursor.getColumnIndexOrThrow("city"));
                            operatorType = phoneNumber.charAt(2);
                            twoDigitStdCursor.getString(twoDigitStdCursor.getColumnIndexOrThrow("district"));
                            state = twoDigitStdCursor.getString(twoDigitStdCursor.getColumnIndexOrThrow("state"));
                        }

                        if (threeDigitStdCursor != null && threeDigitStdCursor.moveToFirst()) {
                            city = threeDigitStdCursor.getString(threeDigitStdCursor.getColumnIndexOrThrow("city"));
                            operatorType = phoneNumber.charAt(3);
                            threeDigitStdCursor.getString(threeDigitStdCursor.getColumnIndexOrThrow("district"));
                            state = threeDigitStdCursor.getString(threeDigitStdCursor.getColumnIndexOrThrow("state"));
                        }

                        if (fourDigitStdCursor != null && fourDigitStdCursor.moveToFirst()) {
                            city = fourDigitStdCursor.getString(fourDigitStdCursor.getColumnIndexOrThrow("city"));
                            operatorType = phoneNumber.charAt(4);
                            fourDigitStdCursor.getString(fourDigitStdCursor.getColumnIndexOrThrow("district"));
                            state = fourDigitStdCursor.getString(fourDigitStdCursor.getColumnIndexOrThrow("state"));
                        }

                        if (city != null) {
                            String operatorName = "";
                            this.location = (city + ", " + state);
                            operatorName = getOperatorName(operatorType);
                            this.operator = operatorName;
                        } else {
                            this.operator = "Unknown";
                            this.location = "Unknown";
                        }
                    }

                    // Close all the cursors
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    if (twoDigitStdCursor != null) {
                        twoDigitStdCursor.close();
                        twoDigitStdCursor = null;
                    }
                    if (threeDigitStdCursor != null) {
                        threeDigitStdCursor.close();
                        threeDigitStdCursor = null;
                    }
                    if (fourDigitStdCursor != null) {
                        fourDigitStdCursor.close();
                        fourDigitStdCursor = null;
                    }
                }

            } else if (phoneNumber != null && phoneNumber.length() > 5
                    && countryName.endsWith("other")) {

                String series = phoneNumber.substring(1, 5);
                String stateName = "World";
                if (series.startsWith("1")) {
                    series = phoneNumber.substring(2, 5);
                    this.operator = "Unknown";
                    this.location = "Unknown";
                    Cursor cursor = dbHelper.queryWithArg("msccodes", "series = ? ", series);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String cityName = cursor.getString(cursor.getColumnIndexOrThrow("telecomcircle"));
                            cursor.getString(cursor.getColumnIndexOrThrow("operators"));
                            stateName = "World";
                            this.operator = stateName;
                            this.location = cityName + ", " + "USA";
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    return;
                } else {
                    Cursor twoDigitIsdCursor = dbHelper.queryWithArg("isdcode", "isdcode = ? ", series.substring(0, 2));
                    Cursor threeDigitIsdCursor = dbHelper.queryWithArg("isdcode", "isdcode = ? ", series.substring(0, 3));
                    Cursor fourDigitIsdCursor = dbHelper.queryWithArg("isdcode", "isdcode = ? ", series);
                    String cityName = null;
                    String isdCountry = null;
                    if (twoDigitIsdCursor != null) {
                        if (twoDigitIsdCursor.moveToFirst()) {
                            isdCountry = twoDigitIsdCursor.getString(twoDigitIsdCursor.getColumnIndexOrThrow("country"));
                            cityName = twoDigitIsdCursor.getString(twoDigitIsdCursor.getColumnIndexOrThrow("capital"));
                        }
                    }
                    if (threeDigitIsdCursor != null) {
                        if (threeDigitIsdCursor.moveToFirst()) {
                            isdCountry = threeDigitIsdCursor.getString(threeDigitIsdCursor.getColumnIndexOrThrow("country"));
                            cityName = threeDigitIsdCursor.getString(threeDigitIsdCursor.getColumnIndexOrThrow("capital"));
                        }
                    }
                    if (fourDigitIsdCursor != null) {
                        if (fourDigitIsdCursor.moveToFirst()) {
                            isdCountry = fourDigitIsdCursor.getString(fourDigitIsdCursor.getColumnIndexOrThrow("country"));
                            cityName = fourDigitIsdCursor.getString(fourDigitIsdCursor.getColumnIndexOrThrow("capital"));
                        }
                    }
                    if (isdCountry != null) {
                        this.operator = stateName;
                        this.location = cityName + ", " + isdCountry;
                    } else {
                        this.location = "Unknown";
                        this.operator = "Unknown";
                    }
                    if (twoDigitIsdCursor != null) {
                        twoDigitIsdCursor.close();
                        twoDigitIsdCursor = null;
                    }
                    if (threeDigitIsdCursor != null) {
                        threeDigitIsdCursor.close();
                        threeDigitIsdCursor = null;
                    }
                    if (fourDigitIsdCursor != null) {
                        fourDigitIsdCursor.close();
                        fourDigitIsdCursor = null;
                    }
                }

            } else {
                this.location = "Unknown";
                this.operator = "Unknown";
            }
        } catch (Exception e) {
            if (AppUtils.debugEnabled)
                e.printStackTrace();
            this.operator = "Unknown";
            this.location = "Unknown";
        }
    }

    private String getOperatorName(char operatorType) {
        switch (operatorType) {
            case '1':
            case '4':
                return "Bharti Airtel";
            case '2':
                return "BSNL or MTNL";
            case '3':
                return "Reliance Communications";
            case '6':
                return "Tata Indicom";
        }
        return "Landline";
    }

}
