/*
 * Shows call and SMS statistics for the whole phone, read from the app's "calldetail" table, as a
 * pie chart, a details panel and a top-three contacts ranking. onCreate binds the views and starts
 * a CallStatsTask. The task's analyzeCalls adds up the table's rows on a background thread and
 * writes into this activity's shared fields: the counters, durations, first and last call times
 * and the rank arrays. When the task finishes, it sends message 2001 to uiHandler, which runs
 * refreshStats on the main thread. refreshStats then fills the texts, the rank pictures and the
 * pie chart from those fields.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleImageView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ColorUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the chart's value-selected listener; refreshStats registers it, and it writes the
 * chosen slice's label and count into chartInfo.
 */
public class CallLogStaticsPhone extends AppCompatActivity implements OnChartValueSelectedListener {

    /**
     * Gate for the progress dialog's back key, shared by every task because it is static: 500
     * means no analysis is running, and analyzeCalls sets 600 while it walks the cursor and puts
     * 500 back on every return path.
     */
    private static int dialogKeyGuard = 500;
    /**
     * One analysis run: shows a horizontal progress dialog, runs analyzeCalls off the main thread,
     * then dismisses the dialog and asks uiHandler to redraw; a fresh instance is needed for each
     * run, as the constructor clears the rankings.
     */
    public class CallStatsTask extends AsyncTask {

        private Activity activity;
        private Context context;
        private ProgressDialog progressDialog;

        /**
         * Clears the three rank slots before any row is read, so a re-run started from the menu
         * does not keep the previous top three; the counters themselves are zeroed later, inside
         * analyzeCalls.
         */
        public CallStatsTask(Activity a) {
            super();
            activity = a;
            context = activity;
            for (int i = 0; i < 3; i++) {
                rankScores[i] = 0;
                rankNames[i] = "";
                rankNumbers[i] = "";
            }

            // In honeycombMode the dialog gets a Holo light theme and a transparent window
            // background; if that setup throws, a plain dialog is made instead, so progressDialog
            // is never left null for onPreExecute.
            try {
                if (AppUtils.honeycombMode) {
                    progressDialog = new ProgressDialog(context, android.R.style.Theme_Holo_Light_Dialog);
                    progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
                } else if (AppUtils.lollipopMode) {
                    progressDialog = new ProgressDialog(context);
                } else {
                    progressDialog = new ProgressDialog(context);
                }
            } catch (Exception e) {
                progressDialog = new ProgressDialog(context);
            }
            // While analyzeCalls is running, dialogKeyGuard is 600, so the back key is consumed
            // (true) and the dialog stays up; at 500 it returns false, so the dialog handles back
            // in the usual way.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dialogKeyGuard != 500) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is already showing when the
         * first progress update arrives.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        /**
         * doInBackground always returns a Boolean from analyzeCalls, so this cast holds.
         */
        @Override
        protected void onPostExecute(Object result) {
            showResult((Boolean) result);
        }

        /**
         * The dialog is dismissed whatever the result, and the redraw message is still sent when
         * the result is false, so the screen shows whatever totals had been added up so far.
         */
        protected void showResult(Boolean result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // 2001 is the one code uiHandler acts on; sending it through the handler makes
            // refreshStats run as a separate main-thread message after the dialog is gone.
            uiHandler.sendEmptyMessage(2001);
        }

        /**
         * onCreate and the menu both call execute with a String array, so the varargs array really
         * is a String[] and the cast succeeds.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return analyzeCalls((String[]) params);
        }

        /**
         * analyzeCalls publishes a real Integer[] holding one percentage, so the cast and the read
         * of element 0 in updateProgress hold.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        /* DO NOT INVOKE THIS METHOD DIRECTLY DURING EXECUTION*
         * Use instead, <code>publishProgress(Integer[])</code>*/
        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
        }

        /**
         * Walks every row of the "calldetail" table once, on the background thread. Each row adds
         * its per-type counts to the activity totals, adds its incoming and outgoing durations,
         * widens the first/last call window, raises the longest call, and competes for a top-three
         * slot by its score. It returns true on success or on an empty table, and false only if
         * publishing progress throws.
         */
        protected Boolean analyzeCalls(String... params) {

            // Marks an analysis as running so the dialog's key listener swallows the back key
            // until one of the return paths resets it to 500.
            dialogKeyGuard = 600;
            boolean result = true, reps = true;
            // Counters and durations are zeroed here, not in the constructor, so each run starts
            // its sums from zero.
            smsReceivedCount = smsSentCount = rejectedCount = dialledCount = receivedCount = missedCount = 0;
            incomingDuration = outgoingDuration = 0;
            // Opens the database on first use; callerDb is created in onCreate, which always runs
            // before any task is executed.
            if (!callerDb.isOpened()) {
                callerDb.getWritableDb();

            }

            // Both selection values are null, so every row of "calldetail" is read.
            Cursor c = callerDb.queryWithArg("calldetail", (String) null, (String) null);
            int totalRecs = 0;

            // An empty or missing result counts as success: onPostExecute still triggers
            // refreshStats, which then shows zero totals and "NA" ranks.
            if (c == null || c.getCount() == 0) {
                dialogKeyGuard = 500;
                return true;
            }

            // The maximum is 100, as updateProgress receives percentages from 0 to 100.
            progressDialog.setMax(100);
            if (c != null && c.moveToFirst()) {
                do {
                    String name = c.getString(c.getColumnIndexOrThrow("NAME"));
                    // lastNumber holds the current row's number, so it is what gets stored into a
                    // rank slot when this row is ranked.
                    lastNumber = c.getString(c.getColumnIndexOrThrow("NUMBER"));
                    int dialled = c.getInt(c.getColumnIndexOrThrow("CDAILNO"));
                    dialledCount += dialled;
                    int missed = c.getInt(c.getColumnIndexOrThrow("CMISSNO"));
                    missedCount += missed;
                    int received = c.getInt(c.getColumnIndexOrThrow("CRECVNO"));
                    receivedCount += received;
                    int rejected = c.getInt(c.getColumnIndexOrThrow("DISCALLS"));
                    rejectedCount += rejected;
                    int smsInbox = c.getInt(c.getColumnIndexOrThrow("SMSREC"));
                    smsReceivedCount += smsInbox;
                    int smsOutbox = c.getInt(c.getColumnIndexOrThrow("SMSSEN"));
                    smsSentCount += smsOutbox;
                    // A row's score is the sum of its six counts. For example, 4 dialled, 1
                    // missed, 2 received, 0 rejected, 3 SMS in and 0 SMS out gives 10.
                    int score = dialled + missed + received + rejected + smsInbox + smsOutbox;
                    // A strict top-three insertion that keeps rankScores in descending order. A
                    // new leader pushes slot 0 down to 1 and slot 1 down to 2, dropping the old
                    // slot 2. With slots 9, 5, 2, a score of 10 gives 10, 9, 5. A score equal to a
                    // slot above the one it would enter is skipped, and a score of 0 never enters,
                    // because every comparison is strict.
                    if (score > rankScores[0]) {
                        rankScores[2] = rankScores[1];
                        rankNames[2] = rankNames[1];
                        rankNumbers[2] = rankNumbers[1];
                        rankScores[1] = rankScores[0];
                        rankNames[1] = rankNames[0];
                        rankNumbers[1] = rankNumbers[0];
                        rankScores[0] = score;
                        rankNames[0] = name;
                        rankNumbers[0] = lastNumber;
                    } else if (score > rankScores[1]) {
                        if (rankScores[0] == score) {
                        } else {
                            rankScores[2] = rankScores[1];
                            rankNames[2] = rankNames[1];
                            rankNumbers[2] = rankNumbers[1];
                            rankScores[1] = score;
                            rankNames[1] = name;
                            rankNumbers[1] = lastNumber;
                        }
                    } else if (score > rankScores[2]) {
                        if (rankScores[0] == score) {
                        } else if (rankScores[1] == score) {
                        } else {
                            rankScores[2] = score;
                            rankNames[2] = name;
                            rankNumbers[2] = lastNumber;
                        }
                    }
                    // Durations are stored as text. Null or empty values are skipped, and a
                    // non-numeric value throws NumberFormatException, which is caught, so that row
                    // adds nothing and the loop goes on.
                    try {
                        String inMinsStr = c.getString(c.getColumnIndexOrThrow("CINMINS"));
                        if (inMinsStr != null && !inMinsStr.isEmpty() && !inMinsStr.equals(""))
                            incomingDuration += Long.parseLong(inMinsStr);
                    } catch (Exception e) {
                        if (AppUtils.debugEnabled) e.printStackTrace();
                    }
                    try {
                        String outMinsStr = c.getString(c.getColumnIndexOrThrow("COUTMINS"));
                        if (outMinsStr != null && !outMinsStr.isEmpty() && !outMinsStr.equals(""))
                            outgoingDuration += Long.parseLong(outMinsStr);
                    } catch (Exception e) {
                        if (AppUtils.debugEnabled) e.printStackTrace();
                    }
                    // Zero means "not present": if parsing fails the value stays 0, and the checks
                    // below ignore zeros.
                    long lastCall = 0, firstCall = 0, maxCall = 0;
                    try {
                        String lastCallStr = c.getString(c.getColumnIndexOrThrow("CLASTCALL"));
                        lastCall = Long.parseLong(lastCallStr);
                    } catch (Exception e) {
                        if (AppUtils.debugEnabled) e.printStackTrace();
                    }
                    // Keeps the latest non-zero last-call time across all rows.
                    if (lastCallMillis < lastCall && lastCall != 0)
                        lastCallMillis = lastCall;
                    try {
                        String firstCallStr = c.getString(c.getColumnIndexOrThrow("CISTCALL"));
                        firstCall = Long.parseLong(firstCallStr);
                    } catch (Exception e) {
                        if (AppUtils.debugEnabled) e.printStackTrace();
                    }
                    // Keeps the earliest non-zero first-call time; while firstCallMillis is still
                    // 0 the first non-zero value is taken, so 0 never wins as a minimum.
                    if ((firstCallMillis > firstCall || firstCallMillis == 0) && firstCall != 0)
                        firstCallMillis = firstCall;
                    if (AppUtils.debugEnabled)
                        Log.i(AppUtils.logTag, "call : " + firstCall + "  Ist : " + firstCallMillis);
                    // Keeps the largest CMAXCALL across rows in longestCallDuration;
                    // formatDuration later reads it as seconds.
                    try {
                        String maxCallStr = c.getString(c.getColumnIndexOrThrow("CMAXCALL"));
                        maxCall = Long.parseLong(maxCallStr);
                    } catch (Exception e) {
                        if (AppUtils.debugEnabled) e.printStackTrace();
                    }
                    try {
                        if (longestCallDuration < maxCall)
                            longestCallDuration = maxCall;
                    } catch (Exception ex) {
                        if (AppUtils.debugEnabled) ex.printStackTrace();
                        if (AppUtils.debugEnabled)
                            Log.i(AppUtils.logTag, "Crashed InSide Cursor" + ex.getMessage());
                    }
                    // If publishing progress fails, the run stops early and returns false, after
                    // resetting the key gate so the dialog can be cancelled again.
                    try {
                        totalRecs++;
                        // Float division gives the share of rows done so far; for example, row 3
                        // of 8 gives 0.375, which is published as 37.
                        float currFraction = totalRecs / (float) c.getCount();
                        publishProgress(new Integer[]{(int) (currFraction * 100)});
                    } catch (Exception ex) {
                        if (AppUtils.debugEnabled)
                            Log.i(AppUtils.logTag, "Crashed Outside Cursor" + ex.getMessage());
                        dialogKeyGuard = 500;
                        return false;
                    }
                } while (c.moveToNext());
            } else {
                if (c != null) {
                    c.close();
                }
                if (callerDb.isOpened()) {
                    callerDb.getWritableDb();

                }
                dialogKeyGuard = 500;
                return reps;

            }


            // Normal end of the loop: the cursor is closed and the key gate is set back to 500
            // before returning true.
            if (c != null) {
                c.close();
            }

            if (callerDb.isOpened()) {
                callerDb.getWritableDb();

            }
            dialogKeyGuard = 500;
            return result;
        }
    }
    /**
     * Formatted forms of firstCallMillis and lastCallMillis, with "NA" when the value is 0;
     * refreshStats writes them.
     */
    String firstCallTime, lastCallTime;
    Context context;
    /**
     * Durations in seconds, added up by analyzeCalls and turned into hours, minutes or seconds by
     * formatDuration and updateStatTexts.
     */
    long incomingDuration = 0, outgoingDuration = 0, longestCallDuration = 0;
    /**
     * Scratch result of loadContactPhoto, read by updateRankPics right after each call, so it is
     * only valid until the next lookup.
     */
    Bitmap contactPhoto = null;
    int dialledCount = 0;
    /**
     * Table access for analyzeCalls; it is created in onCreate before the first task is started.
     */
    private CallerDatabase callerDb = null;
    /**
     * Runs on the main thread. Code 2001, sent by CallStatsTask.showResult, redraws every
     * statistic from the fields the task filled; other codes are ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2001:
                    refreshStats();
                    break;
            }
        }
    };
    /**
     * Epoch milliseconds of the earliest and latest call over all rows; 0 means no usable value
     * was found.
     */
    long firstCallMillis = 0, lastCallMillis = 0;

    /**
     * Totals per type, written by analyzeCalls on the background thread and read by buildPieData
     * and updateStatTexts after the task ends.
     */
    int missedCount = 0, receivedCount = 0, smsReceivedCount = 0, rejectedCount = 0, smsSentCount = 0;
    private String lastNumber = null;
    /**
     * The order sets each pie index 0 to 5 (missed, received, dialled, rejected, sent, received
     * SMS), the label shown in onValueSelected, and the keys of callTypeLayouts; buildPieData
     * follows the same order.
     */
    protected String[] callTypeLabels = {
            "Missed Call", "Received Call", "Dialled Call", "Rejected Call",
            "SMS Sent", "SMS Received"
    };
    /**
     * Parallel arrays for the top three, index 0 highest: score, contact name (may be null or
     * empty) and number. The constructor resets them, analyzeCalls fills them, and the rank texts,
     * pictures and click handlers read them.
     */
    private int[] rankScores = {0, 0, 0};
    private String[] rankNames = {null, null, null};
    private String[] rankNumbers = {null, null, null};
    private AdView adView;
    private TabLayout tabLayout;
    private RelativeLayout adLayout;
    private RelativeLayout pieChartLayout;
    private PieChart pieChart;
    private TextView chartInfo;
    private ScrollView detailsScroll;
    private TextView totalHrText;
    private TextView avgHrText;
    private TextView totalIncomingMins;
    private TextView totalOutgoingMins;
    private TextView totalHrTextView;
    private TextView avgHrTextView;
    private TextView totalOutgoingView;
    private TextView totalIncomingView;
    private TextView istTimeCalled;
    private TextView lastTimeCalled;
    private TextView lastTimeCalledView;
    private TextView istTimeCalledView;
    private TextView totalCallsNo;
    private TextView incomingCallsNo;
    private TextView rejectedCallsNo;
    private TextView missedCallsNo;
    private TextView outgoingCallsNo;
    private TextView totalSmsNo;
    private TextView sentSmsNo;
    private TextView recvSmsNo;
    private LinearLayout callLayout;
    private LinearLayout smsLayout;
    private TextView longestHrText;
    private TextView longestHrTextView;
    private ProgressBar callsProgress;
    private ProgressBar incomingProgress;
    private ProgressBar rejectedProgress;
    private ProgressBar missedProgress;
    private ProgressBar outgoingProgress;
    private ProgressBar sentSmsProgress;
    private ProgressBar recvSmsProgress;
    private ProgressBar smsProgress;
    private TextView daysCallView;
    private TextView istRankText;
    private TextView secondRankText;
    private TextView thirdRankText;
    private CircleImageView istRankPic;
    private CircleImageView secondRankPic;
    private CircleImageView thirdRankPic;
    private TextView istIniText;
    private TextView secIniText;
    private TextView thriIniText;
    /**
     * Maps each callTypeLabels entry to its row layout in the details panel.
     */
    private Map<String, RelativeLayout> callTypeLayouts;
    private int totalCalls;
    private int totalSms;

    /**
     * Binds every view, shows an ad only when online, adds the two tabs and starts the first
     * analysis. The chart settings below still apply before any results are drawn, because
     * onPostExecute runs on the main thread and so cannot run until onCreate has returned.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.setTheme(AppUtils.defaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_status_layout);
        context = getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        context = getApplicationContext();
        adView = (AdView) findViewById(R.id.adView);
        if (GllobalItem.isOnline(this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } else {
            adView.setVisibility(View.GONE);
        }
        // Uses the application context, so the database helper is not tied to this activity
        // instance.
        callerDb = new CallerDatabase(context);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("HISTORY"));
        tabLayout.addTab(tabLayout.newTab().setText("MORE DETAILS"));
        adLayout = (RelativeLayout) findViewById(R.id.adlayout);
        pieChartLayout = (RelativeLayout) findViewById(R.id.pie_chartlayout);
        totalHrText = (TextView) findViewById(R.id.total_hrtxt);
        avgHrText = (TextView) findViewById(R.id.avg_hrtxt);
        totalIncomingMins = (TextView) findViewById(R.id.total_incoming_mins);
        totalOutgoingMins = (TextView) findViewById(R.id.total_outgoing_mins);
        totalHrTextView = (TextView) findViewById(R.id.total_hrtxt_view);
        avgHrTextView = (TextView) findViewById(R.id.avg_hrtxt_view);
        totalOutgoingView = (TextView) findViewById(R.id.total_outgoing_view);
        totalIncomingView = (TextView) findViewById(R.id.total_incoming_view);
        istTimeCalled = (TextView) findViewById(R.id.ist_time_called);
        lastTimeCalled = (TextView) findViewById(R.id.last_time_called);
        lastTimeCalledView = (TextView) findViewById(R.id.last_time_called_view);
        istTimeCalledView = (TextView) findViewById(R.id.ist_time_called_view);
        totalCallsNo = (TextView) findViewById(R.id.total_calls_no);
        incomingCallsNo = (TextView) findViewById(R.id.incoming_calls_no);
        rejectedCallsNo = (TextView) findViewById(R.id.rejected_calls_no);
        missedCallsNo = (TextView) findViewById(R.id.missed_calls_no);
        outgoingCallsNo = (TextView) findViewById(R.id.outgoing_calls_no);
        totalSmsNo = (TextView) findViewById(R.id.total_sms_no);
        sentSmsNo = (TextView) findViewById(R.id.sent_sms__no);
        recvSmsNo = (TextView) findViewById(R.id.recv_sms_no);
        callLayout = (LinearLayout) findViewById(R.id.calllay);
        smsLayout = (LinearLayout) findViewById(R.id.smslay);
        longestHrText = (TextView) findViewById(R.id.longest_hrtxt);
        longestHrTextView = (TextView) findViewById(R.id.longest_hrtxt_view);
        callsProgress = (ProgressBar) findViewById(R.id.progress_status_calls);
        incomingProgress = (ProgressBar) findViewById(R.id.progress_status_incoming);
        rejectedProgress = (ProgressBar) findViewById(R.id.progress_status_rejected);
        missedProgress = (ProgressBar) findViewById(R.id.progress_status_missed);
        outgoingProgress = (ProgressBar) findViewById(R.id.progress_status_outgoing);
        sentSmsProgress = (ProgressBar) findViewById(R.id.progress_status_sent);
        recvSmsProgress = (ProgressBar) findViewById(R.id.progress_status_recv);
        smsProgress = (ProgressBar) findViewById(R.id.progress_status_sms);
        pieChartLayout = (RelativeLayout) findViewById(R.id.pie_chartlayout);
        detailsScroll = (ScrollView) findViewById(R.id.details_layout_scroll);
        pieChart = (PieChart) findViewById(R.id.chart1);
        chartInfo = (TextView) findViewById(R.id.chart_info);
        daysCallView = (TextView) findViewById(R.id.days_call);
        istRankText = (TextView) findViewById(R.id.ist_rank_text);
        secondRankText = (TextView) findViewById(R.id.second_rank_text);
        thirdRankText = (TextView) findViewById(R.id.third_rank_text);
        istRankPic = (CircleImageView) findViewById(R.id.ist_rank_pic);
        secondRankPic = (CircleImageView) findViewById(R.id.second_rank_pic);
        thirdRankPic = (CircleImageView) findViewById(R.id.third_rank_pic);
        istIniText = (TextView) findViewById(R.id.ist_ini_text);
        secIniText = (TextView) findViewById(R.id.sec_ini_text);
        thriIniText = (TextView) findViewById(R.id.thri_ini_text);
        // Keys come from callTypeLabels so that labels and layouts stay in step with the pie
        // indices.
        callTypeLayouts = new HashMap<>();
        callTypeLayouts.put(callTypeLabels[0], (RelativeLayout) findViewById(R.id.missed_lay));
        callTypeLayouts.put(callTypeLabels[1], (RelativeLayout) findViewById(R.id.incoming_lay));
        callTypeLayouts.put(callTypeLabels[2], (RelativeLayout) findViewById(R.id.outgoing_lay));
        callTypeLayouts.put(callTypeLabels[3], (RelativeLayout) findViewById(R.id.rejected_lay));
        callTypeLayouts.put(callTypeLabels[4], (RelativeLayout) findViewById(R.id.sent_lay));
        callTypeLayouts.put(callTypeLabels[5], (RelativeLayout) findViewById(R.id.recv_lay));

        // The first analysis run; the menu item with id 121 starts the same kind of run again.
        new CallStatsTask(this).execute(new String[0]);
        pieChart = (PieChart) findViewById(R.id.chart1);
        chartInfo = (TextView) findViewById(R.id.chart_info);
        // Percent values are on, so slices are shown as shares of the whole.
        pieChart.setUsePercentValues(true);
        pieChart.setDrawSliceText(true);

        pieChart.setHoleRadius(50f);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setDescription("");

        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);


        // The tab callback swaps the two panels: when the tab test is 0 the chart layout is shown
        // (and the chart call with 1500, 1500 runs) and the details scroll is hidden; any other
        // value does the reverse.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    if (pieChartLayout.getVisibility() == View.GONE) {
                        pieChartLayout.setVisibility(View.VISIBLE);
                        pieChart.setVisibility(View.VISIBLE);
                        pieChart.animateXY(1500, 1500);
                    }

                    if (detailsScroll.getVisibility() == View.VISIBLE) {
                        detailsScroll.setVisibility(View.GONE);
                    }
                } else {
                    if (pieChartLayout.getVisibility() == View.VISIBLE) {
                        pieChartLayout.setVisibility(View.GONE);
                        pieChart.setVisibility(View.GONE);
                    }
                    if (detailsScroll.getVisibility() == View.GONE) {
                        detailsScroll.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Each picture opens the call-detail screen and each name opens the number's log screen.
        // The rank number is read when the user clicks, so after a re-run it follows the new
        // ranking, and it is whatever the slot holds (possibly "" for an empty slot).
        istRankPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCallDetails(rankNumbers[0]);
            }
        });
        istRankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNumberLogs(rankNumbers[0]);
            }
        });
        secondRankPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCallDetails(rankNumbers[1]);
            }
        });
        secondRankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNumberLogs(rankNumbers[1]);
            }
        });
        thirdRankPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCallDetails(rankNumbers[2]);
            }
        });
        thirdRankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNumberLogs(rankNumbers[2]);
            }
        });

    }

    /**
     * Passes the number as the "number" extra to CallerInfoNumLogs, then calls
     * AppUtils.decrementAdsCounter.
     */
    private void openNumberLogs(String number) {
        Intent callDetailIntent = new Intent(this, CallerInfoNumLogs.class);
        callDetailIntent.putExtra("number", number);
        startActivity(callDetailIntent);
        AppUtils.decrementAdsCounter();
    }

    /**
     * The number is wrapped in a Bundle under "statusnumber", and the Bundle is sent as the
     * "nextdata" extra to CallLogStaticsCall.
     */
    private void openCallDetails(String number) {
        Intent callDetailIntent = new Intent(this, CallLogStaticsCall.class);
        Bundle b = new Bundle();
        b.putString("statusnumber", number);
        callDetailIntent.putExtra("nextdata", b);
        startActivity(callDetailIntent);
    }


    /**
     * Builds the pie data and also fills every count text and progress bar in the details panel.
     * Each type always gets an entry at its fixed index 0 to 5, so the indices stay aligned with
     * callTypeLabels; a zero count gives a 0 value and an empty label. A non-zero count is stored
     * as count times range plus range/6; with range 100, 5 missed calls become 516.67.
     */
    private void buildPieData(int count, float range) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        Entry value;
        if (missedCount != 0) {
            value = new Entry(missedCount * range + (range / 6), 0);
            yVals.add(value);
        } else {
            value = new Entry(0.0f, 0);
            yVals.add(value);
        }
        if (receivedCount != 0) {
            value = new Entry(receivedCount * range + (range / 6), 1);
            yVals.add(value);
        } else {
            value = new Entry(0f, 1);
            yVals.add(value);
        }
        if (dialledCount != 0) {
            value = new Entry(dialledCount * range + (range / 6), 2);
            yVals.add(value);
        } else {
            value = new Entry(0f, 2);
            yVals.add(value);
        }
        if (rejectedCount != 0) {
            value = new Entry(rejectedCount * range + (range / 6), 3);
            yVals.add(value);
        } else {
            value = new Entry(0f, 3);
            yVals.add(value);
        }
        if (smsSentCount != 0) {
            value = new Entry(smsSentCount * range + (range / 6), 4);
            yVals.add(value);
        } else {
            value = new Entry(0f, 4);
            yVals.add(value);
        }
        if (smsReceivedCount != 0) {
            value = new Entry(smsReceivedCount * range + (range / 6), 5);
            yVals.add(value);
        } else {
            value = new Entry(0f, 5);
            yVals.add(value);
        }
        // Labels use the same zero test as the values, so an empty type shows no slice text.
        ArrayList<String> xVals = new ArrayList<String>();
        if (missedCount != 0) {
            xVals.add(callTypeLabels[0]);
        } else {
            xVals.add("");
        }
        if (receivedCount != 0) {
            xVals.add(callTypeLabels[1]);
        } else {
            xVals.add("");
        }
        if (dialledCount != 0) {
            xVals.add(callTypeLabels[2]);
        } else {
            xVals.add("");
        }
        if (rejectedCount != 0) {
            xVals.add(callTypeLabels[3]);
        } else {
            xVals.add("");
        }
        if (smsSentCount != 0) {
            xVals.add(callTypeLabels[4]);
        } else {
            xVals.add("");
        }
        if (smsReceivedCount != 0) {
            xVals.add(callTypeLabels[5]);
        } else {
            xVals.add("");
        }
        // Calls are the four call types and SMS are the two message types; the totals also set the
        // maximum of each group's progress bars.
        totalCalls = missedCount + receivedCount + dialledCount + rejectedCount;
        totalSms = smsSentCount + smsReceivedCount;
        totalCallsNo.setText(totalCalls + " Calls");
        missedCallsNo.setText(missedCount + " Calls");
        incomingCallsNo.setText(receivedCount + " Calls");
        rejectedCallsNo.setText(rejectedCount + " Calls");
        outgoingCallsNo.setText(dialledCount + " Calls");

        totalSmsNo.setText(totalSms + " Messages");
        sentSmsNo.setText(smsSentCount + " Messages");
        recvSmsNo.setText(smsReceivedCount + " Messages");
        // Each bar's maximum is its group total, so a bar shows that type's share; for example, 3
        // missed out of 12 calls fills a quarter.
        incomingProgress.setMax(totalCalls);
        incomingProgress.setScaleY(1.9f);
        rejectedProgress.setMax(totalCalls);
        rejectedProgress.setScaleY(1.9f);
        missedProgress.setMax(totalCalls);
        missedProgress.setScaleY(1.9f);
        outgoingProgress.setMax(totalCalls);
        outgoingProgress.setScaleY(1.9f);
        callsProgress.setMax(totalCalls);
        callsProgress.setScaleY(1.9f);
        sentSmsProgress.setMax(totalSms);
        sentSmsProgress.setScaleY(1.9f);
        recvSmsProgress.setMax(totalSms);
        recvSmsProgress.setScaleY(1.9f);
        smsProgress.setMax(totalSms);
        smsProgress.setScaleY(1.9f);
        incomingProgress.setProgress(receivedCount);
        rejectedProgress.setProgress(rejectedCount);
        missedProgress.setProgress(missedCount);
        outgoingProgress.setProgress(dialledCount);
        // The overall bars are set to their own maximum, so they always appear full.
        callsProgress.setProgress(totalCalls);
        smsProgress.setProgress(totalSms);
        sentSmsProgress.setProgress(smsSentCount);
        recvSmsProgress.setProgress(smsReceivedCount);
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(3f);

        // Copies the int colours from CallerInfoCallDetails.chartColors, in order, into the list
        // the data set takes.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : CallerInfoCallDetails.chartColors) {
            colors.add(c);
        }
        dataSet.setColors(colors);
        // The x labels and the single data set together make the chart data, whose centre text
        // shows the call and SMS totals.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(7f);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);
        pieChart.highlightValues((Highlight[]) null);
        pieChart.setCenterText(totalCalls + "  Calls \n " + totalSms + " SMS ");
        pieChart.invalidate();
    }

    /**
     * Returns early on a null entry, then shows the type label and a count for the chosen slice in
     * chartInfo.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (e == null)
            return;

        if (AppUtils.debugEnabled)
            Log.i("VAL SELECTED",
                    "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
                            + ", DataSet index: " + dataSetIndex);
        // Undoes the buildPieData scaling: if the figure read back is one built there, such as
        // 516.67 for 5 calls, subtracting 16 and dividing by 100 gives 5.0067, which rounds to 5.
        int val = Math.round((e.getVal() - 16) / 100);
        chartInfo.setText(callTypeLabels[e.getXIndex()] + "::" + val);
    }

    /**
     * Clears the info text when the selection is removed.
     */
    @Override
    public void onNothingSelected() {
        if (AppUtils.debugEnabled)
            Log.i("PieChart", "nothing selected");
        chartInfo.setText("");
    }

    /**
     * Id 121 is the "Re-Analyze Data" item added in onCreateOptionsMenu; it starts a new task and
     * then falls through to the superclass. Home closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 121: {
                new CallStatsTask(this).execute(new String[0]);
                break;
            }

            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the re-analysis item under id 121, the id that onOptionsItemSelected checks for.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.add(Menu.NONE, 121, Menu.NONE, "Re-Analyze Data");
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Calls AppUtils.decrementAdsCounter after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.decrementAdsCounter();
    }

    /**
     * Main-thread redraw after an analysis. It formats the first and last call times ("NA" when
     * 0), fills the texts and rank pictures, rebuilds the pie with range 100, and places the
     * legend to the right of the chart.
     */
    private void refreshStats() {
        if (firstCallMillis > 0) {
            firstCallTime = AppUtils.formatDateTime("" + firstCallMillis, context);
        } else
            firstCallTime = "NA";
        if (lastCallMillis > 0)
            lastCallTime = AppUtils.formatDateTime("" + lastCallMillis, context);
        else
            lastCallTime = "NA";

        updateStatTexts();


        pieChart.setOnChartValueSelectedListener(this);
        // 100 is the range used in the slice scaling that onValueSelected reverses.
        buildPieData(6, 100);

        pieChart.animateXY(1500, 1500);


        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);

        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);
    }

    /**
     * Turns seconds into a short string and sets the matching unit label. For example, 3725 gives
     * hr 1 and min 2, so "1:02" with "Hours"; 600 gives "10" with "Minutes"; 45 gives "45" with
     * "Seconds". Leftover seconds are dropped once an hour or a minute is present.
     */
    private String formatDuration(long inDuration, TextView timetext) {
        String s = null;
        int tot = (int) inDuration;
        int hr, min;
        hr = tot / 3600;
        tot -= hr * 3600;
        min = tot / 60;
        // With whole hours and zero minutes, s stays as just the hours, because the later seconds
        // branch only runs when hr is 0.
        if (hr > 0) {
            s = "" + hr;
            timetext.setText("Hours");
        }
        if (min > 0) {
            if (hr == 0) {
                s = "" + min;
                timetext.setText("Minutes");
            } else {
                s += ((min < 10 ? ":0" : ":") + min);
                timetext.setText("Hours");
            }
        } else if (hr == 0) {
            s = "" + inDuration;
            timetext.setText("Seconds");
        }
        return s;
    }

    /**
     * Fills the details panel. It shows total talk time, the number of days covered, the average
     * per day, per-direction and longest durations, first and last call date and time, and the
     * rank texts, then loads the rank pictures.
     */
    private void updateStatTexts() {

        // Incoming plus outgoing seconds, split the same way formatDuration does; for example,
        // 7500 s gives hr 2 and min 5, shown as "2:05" Hours.
        long totDur = (incomingDuration + outgoingDuration);
        int tot = (int) totDur;
        int hr, min;
        hr = tot / 3600;
        tot -= hr * 3600;
        min = tot / 60;
        String totTimeStr = null, avgTimeStr = null;

        if (hr > 0) {
            totTimeStr = "" + hr;
            totalHrTextView.setText("Hours");
        }
        if (min > 0) {
            if (hr == 0) {
                totTimeStr = "" + min;
                totalHrTextView.setText("Minutes");
            } else {
                totTimeStr += ((min < 10 ? ":0" : ":") + min);
                totalHrTextView.setText("Hours");
            }
        } else if (hr == 0) {
            totTimeStr = "" + totDur;
            totalHrTextView.setText("Seconds");
        }
        totalHrText.setText(totTimeStr);
        // Both timestamps are cut down to whole days since the epoch by integer division (ms to s
        // to min to h to days), so the gap counts calendar-day boundaries in UTC, not 24-hour
        // spans. With no first-call time the gap is counted from now, so it is 0.
        long now, ist;
        ist = firstCallMillis > 0 ? firstCallMillis : System.currentTimeMillis();
        ist = ist / 1000;
        ist = ist / 60;
        ist = ist / 60;
        ist = ist / 24;
        now = System.currentTimeMillis();
        now = now / 1000;
        now = now / 60;
        now = now / 60;
        now = now / 24;
        now = (now - ist);
        // A gap of 0 days shows "today"; otherwise the count includes both end days, so a gap of 2
        // shows "3 days".
        daysCallView.setText("today");
        if (now != 0) {
            daysCallView.setText((now + 1) + " days");
        }
        // Averages are taken over the number of days including today
        now = now + 1;

        // The average uses whole minutes of the total divided by the day count: 125 minutes over 3
        // days gives 41, shown as "41" Minutes.
        tot = (hr * 60) + min;
        tot = (int) (tot / now);
        hr = tot / 60;
        min = tot - (hr * 60);
        // When the average is under a minute, the raw seconds are divided by the same day count so
        // the seconds branch shows a per-day figure; for example, 90 s over 2 days shows "45".
        if (hr == 0 && min == 0)
            totDur /= now;

        if (hr > 0) {
            avgTimeStr = "" + hr;
            avgHrTextView.setText("Hours");
        }
        if (min > 0) {
            if (hr == 0) {
                avgTimeStr = "" + min;
                avgHrTextView.setText("Minutes");
            } else {
                avgTimeStr += ((min < 10 ? ":0" : ":") + min);
                avgHrTextView.setText("Hours");
            }
        } else if (hr == 0) {
            avgTimeStr = "" + totDur;
            avgHrTextView.setText("Seconds");
        }

        avgHrText.setText(avgTimeStr);

        // Incoming, outgoing and longest durations each get their own number and unit label from
        // formatDuration.
        totalIncomingMins.setText("" + formatDuration(incomingDuration, totalIncomingView));
        totalOutgoingMins.setText("" + formatDuration(outgoingDuration, totalOutgoingView));
        longestHrText.setText("" + formatDuration(longestCallDuration, longestHrTextView));
        // A null from the AppUtils formatters leaves the text as it was; the date and time are set
        // from the raw millis even when they are 0.
        String formatted = AppUtils.formatTime("" + firstCallMillis, getApplicationContext());
        if (formatted != null) {
            istTimeCalled.setText(formatted);
        }
        formatted = AppUtils.formatDate("" + firstCallMillis, getApplicationContext());
        if (formatted != null) {
            istTimeCalledView.setText(formatted);
        }
        formatted = AppUtils.formatTime("" + lastCallMillis, getApplicationContext());
        if (formatted != null) {
            lastTimeCalled.setText(formatted);
        }
        formatted = AppUtils.formatDate("" + lastCallMillis, getApplicationContext());
        if (formatted != null) {
            lastTimeCalledView.setText(formatted);
        }

        // A slot with score 0 was never filled during this run and shows "NA"; otherwise the name
        // is shown when it is not null, else the number, with the score in points.
        if (rankScores[0] == 0) {
            istRankText.setText("NA");
        } else {
            if (rankNames[0] != null) {
                istRankText.setText(rankNames[0] + "\n(" + rankScores[0] + "pts)");
            } else {
                istRankText.setText(rankNumbers[0] + "\n(" + rankScores[0] + "pts)");
            }
        }
        if (rankScores[1] == 0) {
            secondRankText.setText("NA");
        } else {
            if (rankNames[1] != null) {
                secondRankText.setText(rankNames[1] + "\n (" + rankScores[1] + "pts)");
            } else {
                secondRankText.setText(rankNumbers[1] + "\n (" + rankScores[1] + "pts)");
            }
        }
        if (rankScores[2] == 0) {
            thirdRankText.setText("NA");
        } else {
            if (rankNames[2] != null) {
                thirdRankText.setText(rankNames[2] + "\n(" + rankScores[2] + "pts)");
            } else {
                thirdRankText.setText(rankNumbers[2] + "\n( " + rankScores[2] + "pts )");
            }
        }
        // Runs after the texts, using the same rank arrays.
        updateRankPics();
    }

    /**
     * For each slot: look up the contact photo for its number and show it, hiding the initial;
     * with no photo, show the name's first letter in upper case and a colour resource from
     * ColorUtils. The contactPhoto field is reused, so each check must come straight after its own
     * load.
     */
    private void updateRankPics() {
        loadContactPhoto(rankNumbers[0]);
        if (contactPhoto != null) {
            istIniText.setVisibility(View.INVISIBLE);
            istRankPic.setImageBitmap(contactPhoto);
        } else {
            // The initial is set only for names longer than one character; otherwise the initial
            // view keeps whatever it showed before.
            if (rankNames[0] != null && rankNames[0].length() > 1) {
                istIniText.setVisibility(View.VISIBLE);
                istIniText.setText(rankNames[0].substring(0, 1).toUpperCase());
            }
            istRankPic.setImageResource(ColorUtils.randomShortMatColor());

        }

        loadContactPhoto(rankNumbers[1]);
        if (contactPhoto != null) {
            secIniText.setVisibility(View.INVISIBLE);
            secondRankPic.setImageBitmap(contactPhoto);
        } else {
            if (rankNames[1] != null && rankNames[1].length() > 1) {
                secIniText.setVisibility(View.VISIBLE);
                secIniText.setText(rankNames[1].substring(0, 1).toUpperCase());
            }
            secondRankPic.setImageResource(ColorUtils.randomShortMatColor());
        }

        loadContactPhoto(rankNumbers[2]);
        if (contactPhoto != null) {
            thriIniText.setVisibility(View.INVISIBLE);
            thirdRankPic.setImageBitmap(contactPhoto);
        } else {
            if (rankNames[2] != null && rankNames[2].length() > 1) {
                thriIniText.setVisibility(View.VISIBLE);
                thriIniText.setText(rankNames[2].substring(0, 1).toUpperCase());
            }
            thirdRankPic.setImageResource(ColorUtils.randomShortMatColor());
        }
    }

    /**
     * Sets contactPhoto to the matching contact's photo, or leaves it null when the number is
     * null, empty or rejected by AppUtils.isInvalidPhoneNumber, when no contact matches, when the
     * contact has no photo, or on any exception.
     */
    public void loadContactPhoto(String number) {

        Uri uri;
        contactPhoto = null;
        if (number == null || number.equals("") || AppUtils.isInvalidPhoneNumber(number)) {
            return;
        }
        try {
            /*PhoneLookup FILTER*/
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cur = getApplicationContext().getContentResolver().query(contactUri, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                // The contact _ID from the lookup row builds a Contacts URI, which
                // openContactPhotoInputStream needs; that call returns null when the contact has
                // no photo.
                long contactId = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
                uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                if (uri != null) {
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), uri);
                    if (input != null) {
                        contactPhoto = BitmapFactory.decodeStream(input);
                    }
                }
                cur.close();
            }
        } catch (Exception e) {
            if (AppUtils.debugEnabled) e.printStackTrace();
            contactPhoto = null;
        }
    }
}
