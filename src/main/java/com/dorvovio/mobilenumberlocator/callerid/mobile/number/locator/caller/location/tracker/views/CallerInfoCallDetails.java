/*
 * Shows a details screen for one phone number, reached from the missed or rejected call
 * notification that notifyCall posts with the number, name, call kind, operator and location as
 * intent extras. onCreate reads those extras, and each onResume calls setupActions, which wires
 * the call, SMS, block and more buttons. For a missed or rejected launch it queries recent calls
 * of that kind and hands the cursor to RecentCallsLoader, whose background read fills
 * pendingCalls. The loader copies pendingCalls into recentCalls and then sends message 2001, so
 * showCallList builds the list adapter only after the data exists. Either path ends in
 * loadCallCounts, which reads per-number totals from callerDb and draws the pie chart.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.StateCodeDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AnalyticsLogger;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.CarrierIcons;

import java.util.ArrayList;

/**
 * Registered as the pie chart's selection listener in loadCallCounts, so taps on slices arrive in
 * onValueSelected and onNothingSelected.
 */
public class CallerInfoCallDetails extends AppCompatActivity implements com.github.mikephil.charting.listener.OnChartValueSelectedListener {


  public static final boolean debug = AppUtils.debugEnabled;
  /**
   * Six colours, one per slice index 0 to 5, in the same order as callTypeLabels.
   */
  public static int[] chartColors = new int[]{Color.rgb(255, 87, 34), Color.rgb(67, 160, 71), Color.rgb(30, 136, 229),
      Color.rgb(213, 0, 0), Color.rgb(123, 31, 162), Color.rgb(240, 98, 146)};
  /**
   * Static, so it is shared by every instance; onCreate clears it and then reads it from the
   * intent on each launch.
   */
  private static String contactName;
  private PieChart pieChart;
  private RelativeLayout missedCallLayout;
  private RelativeLayout emptyLayout;
  private RelativeLayout pieChartLayout;
  private Context appContext;
  private LinearLayout callButtonLayout;
  private LinearLayout moreButtonLayout;
  private LinearLayout blockButtonLayout;
  private LinearLayout smsButtonLayout;
  private StateCodeDatabase callLogDb;
  private ListView numbersListView;
  private CollapsingToolbarLayout collapsingToolbar;
  private TextView chartInfoView;
  private TextView callDetailsView;
  private ImageView operatorLogoView;
  /**
   * Read by CallLogAdapter; it is created only when the recent-calls query returns rows, and it is
   * refilled from pendingCalls on the UI thread.
   */
  private ArrayList<CallLogEntry> recentCalls;
  /**
   * Filled on the loader's background thread, then copied into recentCalls in updateUi.
   */
  private ArrayList<CallLogEntry> pendingCalls;
  private CallLogAdapter callLogAdapter;
  private Cursor callInfoCursor;
  private CallerDatabase callerDb;
  private boolean showRecent;
  private LinearLayout adLayout;
  private LinearLayout bannerAdLayout;
  private CardView adCardView;
  private TextView callerNumberView;
  private int callType;
  /**
   * These five values are overwritten by loadCallCounts from the calldetail row; a column that is
   * missing, empty or not numeric leaves the earlier value.
   */
  long incomingMinutes = 0L;
  long outgoingMinutes = 0L;
  long maxCallDuration = 0L;
  private String name = null;
  long firstCallTime = 0L;
  long lastCallTime = 0L;
  private String number = null;
  private String previousNumber = null;
  /**
   * Message 2001 is sent by RecentCallsLoader.updateUi after recentCalls has been filled, so
   * showCallList runs with the loaded data.
   */
  private Handler uiHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case 2001:

          showCallList();

          break;
      }
    }
  };

  /**
   * Posts the notification that opens this screen after a missed (system type 3 or 4) or a
   * rejected (5 or 6) call, with the extras onCreate reads; other types post nothing.
   */
  public static void notifyCall(Context context, String number, String name, String type, String operator, String location) {
    // Maps the system call type string to this screen's code: "4" gives 10 (missed), "6" gives 20
    // (rejected), and "2" gives 0, which returns without a notification.
    int callType = "3".equals(type) || "4".equals(type) ? 10 : "5".equals(type) || "6".equals(type) ? 20 : 0;
    if (callType == 0) {
      return;
    }
    Intent intent = new Intent(context, CallerInfoCallDetails.class);
    intent.putExtra("statusnumber", number);
    intent.putExtra("mName", name);
    intent.putExtra("callType", callType);
    intent.putExtra("callOp", operator);
    intent.putExtra("callLoc", location);
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Android 8 and later require the channel to exist before posting; creating an existing
      // channel again does not make a duplicate.
      manager.createNotificationChannel(new NotificationChannel("calls", "Missed and rejected calls", NotificationManager.IMPORTANCE_DEFAULT));
    }
    // The notification id and the pending-intent request code both equal callType, so a new missed
    // call replaces the earlier missed-call notification, and FLAG_UPDATE_CURRENT puts the newest
    // extras into its intent.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "calls")
        .setSmallIcon(R.drawable.icon128)
        .setContentTitle(name != null ? name : number)
        .setContentText((callType == 10 ? "Missed call" : "Rejected call") + " - " + location)
        .setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(context, callType, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    manager.notify(callType, builder.build());
  }

  private void setupCollapsingToolbar() {
    collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    collapsingToolbar.setTitle(" ");
    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    appBarLayout.setExpanded(true);

    // hiding & showing the title when toolbar expanded & collapsed
    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      // isShow records whether the title is showing, so the reset branch runs only once per
      // collapse rather than on every scroll event.
      boolean isShow = false;
      int scrollRange = -1;

      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The total scroll range is read once, on the first offset event, when the layout has been
        // measured.
        if (scrollRange == -1) {
          scrollRange = appBarLayout.getTotalScrollRange();
        }
        // verticalOffset is negative while collapsing; with a range of 300, an offset of -300 sums
        // to 0, meaning fully collapsed, so the name or number is shown as the title.
        if (scrollRange + verticalOffset == 0) {
          if (contactName != null) {
            collapsingToolbar.setTitle(contactName);
          } else {
            collapsingToolbar.setTitle(number);
          }
          isShow = true;
        } else if (isShow) {
          // the title needs a space, not an empty string
          collapsingToolbar.setTitle(" ");
          isShow = false;
        }
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is applied before setContentView, and the AppUtils colours it sets are used just
    // below for the toolbar, status bar and buttons.
    AppUtils.applyTheme(getApplicationContext());

    setContentView(R.layout.layout);
    appContext = getApplicationContext();
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    appBarLayout.setBackgroundColor(AppUtils.primaryColor);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    toolbar.setBackgroundColor(AppUtils.primaryColor);

    final TextView moreButton = (TextView) findViewById(R.id.button_more);

    moreButton.setBackgroundResource(AppUtils.buttonSelectorDrawable);

    adCardView = (CardView) findViewById(R.id.mAdLayout);
    adLayout = (LinearLayout) findViewById(R.id.google_add);
    bannerAdLayout = (LinearLayout) findViewById(R.id.google_banner_add);

    callDetailsView = (TextView) findViewById(R.id.callerdetails);
    operatorLogoView = (ImageView) findViewById(R.id.numberlogo);
    AppUtils.adsCounter = 0;

    callerDb = new CallerDatabase(getApplicationContext());
    callLogDb = new StateCodeDatabase(getApplicationContext());
    // Both databases are opened here; callerDb is closed again in onPause and in loadCallCounts,
    // which is why onResume reopens it.
    if (!callLogDb.isOpened()) {
      callLogDb.getWritableDb();
    }
    if (!callerDb.isOpened()) {
      callerDb.getWritableDb();
    }
    if (AppUtils.debugEnabled) {
      Log.v("CallerInfoCallDetails", "On Creat prepareDataBase() and initView()called ");
    }
    setStatusBarColor();
    // Clear any values left from an earlier launch, since contactName is static.
    number = null;
    contactName = null;
    number = getIntent().getStringExtra("statusnumber");
    contactName = getIntent().getStringExtra("mName");
    setupCollapsingToolbar();

    callerNumberView = (TextView) findViewById(R.id.callernumber);

    // -14 is a fallback that matches neither 10 nor 20, so a launch without the extra takes the
    // branch that hides the heading and shows no recent list.
    callType = getIntent().getIntExtra("callType", -14);
    String operator = getIntent().getStringExtra("callOp");
    String location = getIntent().getStringExtra("callLoc");

    // Written before the null check below, so it prints "null" for any missing operator or
    // location.
    callDetailsView.setText(operator + " - " + location);
    numbersListView = (ListView) findViewById(R.id.list_numbers);

    // The screen needs a number for every query and action; without it the activity closes before
    // anything else is set up.
    if (number == null) {
      finish();
      return;
    }

    callerNumberView.setText(number);
    if (operator != null) {
      // getIconResource returns -1 when it has no logo for the operator, and the generic phone
      // icon is shown instead.
      int resId = CarrierIcons.getIconResource(operator);
      if (resId != -1) {
        operatorLogoView.setImageResource(resId);
      } else {
        operatorLogoView.setImageResource(R.drawable.phone_icon);
      }
    }
    showRecent = false;

    final TextView leadingNumberView = (TextView) findViewById(R.id.jeading_number);
    TextView chartTitleView = ((TextView) findViewById(R.id.chart_details));
    chartTitleView.setTextColor(AppUtils.accentColor);
    leadingNumberView.setTextColor(AppUtils.accentColor);

    // showRecent decides in setupActions whether the recent-calls list is loaded or the empty view
    // is shown.
    if (callType == 10) {
      leadingNumberView.setText(R.string.recent_missed);
      showRecent = true;
      CallerIdApplication.getInstance().trackEvent("Notification", "Launch", "Missed");
    } else if (callType == 20) {
      leadingNumberView.setText(R.string.recent_reject);
      showRecent = true;
      CallerIdApplication.getInstance().trackEvent("Notification", "Launch", "Rejected");
    } else {
      leadingNumberView.setVisibility(View.INVISIBLE);
      showRecent = false;
    }

    moreButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The number travels inside a nested bundle under "nextdata", not as a top-level extra.
        Intent intent = new Intent(getApplicationContext(), CallLogStaticsCall.class);
        Bundle bundle = new Bundle();
        bundle.putString("statusnumber", number);
        intent.putExtra("nextdata", bundle);
        startActivity(intent);
      }
    });
  }

  private void updatePieChart(int numValues, float range) {
    ArrayList<com.github.mikephil.charting.data.Entry> yVals = new ArrayList<com.github.mikephil.charting.data.Entry>();
    // Totals for the centre text are summed from the counts that loadCallCounts just read.
    totalCalls = missedCount + receivedCount + dialledCount + rejectedCount;
    totalSms = smsSentCount + smsReceivedCount;

    // each non-zero count is scaled by range plus a sixth of range
    if (missedCount != 0) {
      // With range 100 a count of 2 becomes 2*100 + 16.67 = 216.67; the extra sixth keeps a count
      // of 1 visibly apart from zero.
      yVals.add(new com.github.mikephil.charting.data.Entry(missedCount * range + range / 6.0f, 0));
    } else {
      // A zero count still adds an entry at its index, so indexes 0 to 5 always line up with
      // callTypeLabels and chartColors.
      yVals.add(new com.github.mikephil.charting.data.Entry(0, 0));
    }

    if (receivedCount != 0) {
      yVals.add(new com.github.mikephil.charting.data.Entry(receivedCount * range + range / 6.0f, 1));
    } else {
      yVals.add(new com.github.mikephil.charting.data.Entry(0, 1));
    }
    if (dialledCount != 0) {
      yVals.add(new com.github.mikephil.charting.data.Entry(dialledCount * range + range / 6.0f, 2));
    } else {
      yVals.add(new com.github.mikephil.charting.data.Entry(0, 2));
    }
    if (rejectedCount != 0) {
      yVals.add(new com.github.mikephil.charting.data.Entry(rejectedCount * range + range / 6.0f, 3));
    } else {
      yVals.add(new com.github.mikephil.charting.data.Entry(0, 3));
    }
    if (smsSentCount != 0) {
      yVals.add(new com.github.mikephil.charting.data.Entry(smsSentCount * range + range / 6.0f, 4));
    } else {
      yVals.add(new com.github.mikephil.charting.data.Entry(0, 4));
    }
    if (smsReceivedCount != 0) {
      yVals.add(new com.github.mikephil.charting.data.Entry(smsReceivedCount * range + range / 6.0f, 5));
    } else {
      yVals.add(new com.github.mikephil.charting.data.Entry(0, 5));
    }

    ArrayList<String> names = new ArrayList<String>();

    //  0=Missed, 1=Received 2=Dial, 3=Rejected...
    if (missedCount != 0) {
      // Empty labels for zero counts keep the names list the same length and order as the values
      // list.
      names.add(callTypeLabels[0]);
    } else {
      names.add("");
    }
    if (receivedCount != 0) {
      names.add(callTypeLabels[1]);
    } else {
      names.add("");
    }
    if (dialledCount != 0) {
      names.add(callTypeLabels[2]);
    } else {
      names.add("");
    }
    if (rejectedCount != 0) {
      names.add(callTypeLabels[3]);
    } else {
      names.add("");
    }
    if (smsSentCount != 0) {
      names.add(callTypeLabels[4]);
    } else {
      names.add("");
    }
    if (smsReceivedCount != 0) {
      names.add(callTypeLabels[5]);
    } else {
      names.add("");
    }


    com.github.mikephil.charting.data.PieDataSet dataSet = new com.github.mikephil.charting.data.PieDataSet(yVals, "");


    dataSet.setSliceSpace(3f);
    final ArrayList<Integer> colors = new ArrayList<Integer>();
    for (int c : chartColors)
      colors.add(c);

    dataSet.setColors(colors);

    PieData data = new PieData(names, dataSet);
    // setUsePercentValues in setupActions makes the chart show each slice as a share of the total,
    // and PercentFormatter adds the percent sign.
    data.setValueFormatter(new PercentFormatter());
    data.setValueTextSize(10f);
    data.setValueTextColor(Color.BLACK);

    pieChart.setData(data);

    // undo all highlights
    pieChart.highlightValues((com.github.mikephil.charting.utils.Highlight[]) null);
    pieChart.setCenterText("" + totalCalls + "  Calls \n " + totalSms + " SMS ");

    pieChart.invalidate();

  }

  protected String[] callTypeLabels = {"Missed Call", "Received Call", "Dialled Call", "Rejected Call",
      "SMS Sent", "SMS Received"};
  int missedCount = 0, receivedCount = 0, dialledCount = 0, rejectedCount = 0, smsSentCount, smsReceivedCount;
  private int totalCalls, totalSms;

  /**
   * Only the four call counts are reset here; the SMS counts and the five time values keep their
   * previous values until a row overwrites them.
   */
  private void loadCallCounts() {
    missedCount = 0;
    receivedCount = 0;
    dialledCount = 0;
    rejectedCount = 0;
    // Rows for this number; when there are none the chart area is hidden and the method returns
    // before drawing.
    Cursor eventInfoCursor = callerDb.queryWithArg("calldetail", "NUMBER = ? ", number);
    if (eventInfoCursor != null && eventInfoCursor.getCount() != 0) {
      pieChartLayout.setVisibility(View.VISIBLE);
    } else {
      pieChartLayout.setVisibility(View.GONE);
      if (eventInfoCursor != null) {
        eventInfoCursor.close();
      }
      return;
    }
    if (eventInfoCursor != null) {
      if (eventInfoCursor.moveToFirst()) {
        // Every row overwrites the same fields, so with several rows the values from the last row
        // are the ones drawn.
        do {

          // reading the call counts and call details
          try {
            String contactname = eventInfoCursor.getString(eventInfoCursor.getColumnIndexOrThrow("NAME"));
            dialledCount = eventInfoCursor.getInt(eventInfoCursor.getColumnIndexOrThrow("CDAILNO"));
            missedCount = eventInfoCursor.getInt(eventInfoCursor.getColumnIndexOrThrow("CMISSNO"));
            receivedCount = eventInfoCursor.getInt(eventInfoCursor.getColumnIndexOrThrow("CRECVNO"));
            rejectedCount = eventInfoCursor.getInt(eventInfoCursor.getColumnIndexOrThrow("DISCALLS"));
            // Each time column is parsed in its own try, so a value that is not a number skips
            // only that field and leaves its earlier value.
            try {
              //incoming time
              String inMinutes = eventInfoCursor.getString(eventInfoCursor.getColumnIndexOrThrow("CINMINS"));
              if (inMinutes != null && !inMinutes.isEmpty() && !inMinutes.equals("")) {
                this.incomingMinutes = Long.parseLong(inMinutes);
              }
            } catch (Exception e) {
            }
            try {
              //outgoing time
              String outMinutes = eventInfoCursor.getString(eventInfoCursor.getColumnIndexOrThrow("COUTMINS"));
              if (outMinutes != null && !outMinutes.isEmpty() && !outMinutes.equals("")) {
                this.outgoingMinutes = Long.parseLong(outMinutes);
              }
            } catch (Exception e) {

            }

            try {
              //lastcalledtime
              String lastTime = eventInfoCursor.getString(eventInfoCursor.getColumnIndexOrThrow("CLASTCALL"));
              if (lastTime != null && !lastTime.isEmpty() && !lastTime.equals("")) {
                this.lastCallTime = Long.parseLong(lastTime);
              }
            } catch (Exception e) {

            }

            try {
              //first call time
              String firstTime = eventInfoCursor.getString(eventInfoCursor.getColumnIndexOrThrow("CISTCALL"));
              if (firstTime != null && !firstTime.isEmpty() && !firstTime.equals("")) {
                this.firstCallTime = Long.parseLong(firstTime);
              }
            } catch (Exception e) {

            }
            try {
              //maximum call durations
              String maxCall = eventInfoCursor.getString(eventInfoCursor.getColumnIndexOrThrow("CMAXCALL"));
              if (maxCall != null && !maxCall.isEmpty() && !maxCall.equals("")) {
                this.maxCallDuration = Long.parseLong(maxCall);
              }
            } catch (Exception e) {

            }
            // received and sent SMS counts
            smsReceivedCount = eventInfoCursor.getInt(eventInfoCursor.getColumnIndexOrThrow("SMSREC"));
            smsSentCount = eventInfoCursor.getInt(eventInfoCursor.getColumnIndexOrThrow("SMSSEN"));

          } catch (Exception e) {
            if (AppUtils.debugEnabled) {
              e.printStackTrace();
            }
          }

        } while (eventInfoCursor.moveToNext());
      }

      if (eventInfoCursor != null) {
        eventInfoCursor.close();
      }
      if (callerDb.isOpened()) {
        // callerDb is closed after reading; onResume reopens it before the next use.
        callerDb.close();
      }
    }
    pieChart.setOnChartValueSelectedListener(this);

    // Range 100 sets the scaling that onValueSelected undoes.
    updatePieChart(6, 100f);
    //Draws the Chart with an animation on both axes using a specified time (in milliseconds)
    pieChart.animateXY(1500, 1500);

    Legend legend = pieChart.getLegend();
    legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
    legend.setXEntrySpace(7f);
    legend.setYEntrySpace(5f);

  }

  /*
  * Pie Chart View methods for value selected and  nothing selected
  * */
  @Override
  public void onValueSelected(com.github.mikephil.charting.data.Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.Highlight h) {
    if (entry != null) {
      if (AppUtils.debugEnabled) {
        Log.i("VAL SELECTED",
            "Value: " + entry.getVal() + ", xIndex: " + entry.getXIndex()
                + ", DataSet index: " + dataSetIndex);
      }

      // reverse the scaling applied in updatePieChart
      int count = Math.round(((entry.getVal() - 16.0F) / 100.0F));
      // getXIndex is the slice index 0 to 5 set in updatePieChart, so it selects the matching
      // label.
      chartInfoView.setText(callTypeLabels[entry.getXIndex()] + "::" + count);

    }
  }

  @Override
  public void onNothingSelected() {
    if (AppUtils.debugEnabled) {
      Log.i("PieChart", "nothing selected");
    }
    chartInfoView.setText("");
  }

  public void setStatusBarColor() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = this.getWindow();
        // The window must draw the system bar backgrounds and not be translucent for
        // setStatusBarColor to take effect on Android 5.0 and later.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(AppUtils.primaryDarkColor);
      }
    } catch (Exception e) {
      if (AppUtils.debugEnabled) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // app icon in action bar clicked; go home

        AppUtils.decrementAdsCounter();
        finish();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The header colours are set on each resume, so a theme change made elsewhere shows when the
    // user returns.
    RelativeLayout header = (RelativeLayout) findViewById(R.id.number_details);
    header.setBackgroundColor(AppUtils.primaryColor);
    LinearLayout head = (LinearLayout) findViewById(R.id.layout3);
    collapsingToolbar.setBackgroundColor(AppUtils.primaryColor);
    collapsingToolbar.setContentScrimColor(AppUtils.primaryColor);

    // previousNumber records the number shown at the last resume.
    previousNumber = number;
    // onPause closes callerDb, so it is reopened here before setupActions queries it.
    if (!callerDb.isOpened()) {
      callerDb.getWritableDb();
    }
    if (contactName != null && !contactName.isEmpty()) {
      callerNumberView.setText("" + contactName);
    } else {
      callerNumberView.setText("" + number);
    }

    // Runs on every resume, so the listeners are attached again and the recent list and chart are
    // reloaded each time.
    setupActions();

  }

  private void setupActions() {
    emptyLayout = (RelativeLayout) findViewById(R.id.emptylayout);

    missedCallLayout = (RelativeLayout) findViewById(R.id.call_missed_lay);
    callButtonLayout = (LinearLayout) findViewById(R.id.call_number);
    smsButtonLayout = (LinearLayout) findViewById(R.id.sms_number);
    moreButtonLayout = (LinearLayout) findViewById(R.id.more_number);
    blockButtonLayout = (LinearLayout) findViewById(R.id.reject_number);
    pieChartLayout = (RelativeLayout) findViewById(R.id.pie_chartlayout);
    pieChart = (PieChart) findViewById(R.id.chart1);
    chartInfoView = (TextView) findViewById(R.id.chart_info);


    //whenever enable this setUsePercentValue the chart shows value in percentage
    pieChart.setUsePercentValues(true);

    pieChart.setHoleColor(Color.WHITE);
    pieChart.setDescription("");
    pieChart.setDrawCenterText(true);
    pieChart.setDrawHoleEnabled(true);
    pieChart.setRotationAngle(0);
    pieChart.setRotationEnabled(true);

    blockButtonLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtils.decrementAdsCounter();
        // A separate CallerDatabase is opened for the insert and closed at the end of the click;
        // the insert runs only inside the branch where it was not yet open.
        final CallerDatabase callerDatabase = new CallerDatabase(appContext);
        if (callerDatabase != null && !callerDatabase.isOpened()) {
          callerDatabase.getWritableDb();


          ContentValues cv = new ContentValues();
          cv.put("BNUMBER", number);
          // The contact name is stored with the blocked number when the contacts lookup finds one.
          String contacname = AppUtils.getContactName(appContext, number);
          if (contacname != null) {
            cv.put("BNAME", contacname);

          }
          callerDatabase.insertBlockCall(cv);
          Toast.makeText(appContext, "Contact Blocked :)", Toast.LENGTH_LONG).show();

          if (callerDatabase != null && callerDatabase.isOpened()) {
            callerDatabase.close();
          }
        }
      }
    });

    callButtonLayout.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            AppUtils.decrementAdsCounter();
            try {
              // ACTION_CALL dials at once and needs the call permission; without it startActivity
              // throws SecurityException, which is caught, and nothing happens.
              Intent callIntent = new Intent("android.intent.action.CALL");
              callIntent.setData(Uri.parse("tel:" + number));
              AnalyticsLogger.logContentSelection(appContext, "Call", "Call", "OutGoing", "Noti");
              startActivity(callIntent);
            } catch (SecurityException s) {

            }

          }
        }

    );


    smsButtonLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        AppUtils.decrementAdsCounter();
        try {
          // First tries the SMS compose screen through the mms-sms MIME type; on devices with no
          // activity for it, the catch falls back to an smsto: URI.
          Intent msgIntent = new Intent(Intent.ACTION_VIEW);
          msgIntent.putExtra("address", number);
          msgIntent.setType("vnd.android-dir/mms-sms");
          startActivity(msgIntent);
        } catch (Exception e) {


          // Second, get the default SMS package for this device
          String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(CallerInfoCallDetails.this.getApplicationContext());
          Uri smsToUri = Uri.parse("smsto:" + Uri.encode(number.toString()));
          // Create the intent with the action and data defined
          Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

          // Check if we have a smsPackage and set to put it as default package
          if (defaultSmsPackageName != null) {
            intent.setPackage(defaultSmsPackageName);
          }
          startActivity(intent);
        }

      }
    });

    moreButtonLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(CallerInfoCallDetails.this, CallerInfoNumLogs.class);
        intent.putExtra("number",number);
        startActivity(intent);
      }
    });

    if (showRecent) {
      emptyLayout.setVisibility(View.INVISIBLE);
      missedCallLayout.setVisibility(View.VISIBLE);

      // Code 10 selects missed calls (system types 3 and 4); any other value here is 20, selecting
      // rejected calls (5 and 6).
      String selections = callType == 10 ? "CALLTYPE = 3 OR CALLTYPE = 4" : "CALLTYPE = 5 OR CALLTYPE = 6";

      // Recent rows are ordered by PLACENAME, newest first, which is also the value the adapter
      // formats as the call time.
      callInfoCursor = callerDb.queryWithOrder("callinfotable", selections, null, "PLACENAME DESC", "4");
      if (callInfoCursor != null && callInfoCursor.getCount() > 0) {
        recentCalls = new ArrayList<CallLogEntry>();
        pendingCalls = new ArrayList<CallLogEntry>();
        // The lists are created before the loader starts, because queryRecent clears and fills
        // pendingCalls on its background thread.
        new RecentCallsLoader(this, callInfoCursor).execute(new String[0]);
      } else {
        TextView emptyText = (TextView) findViewById(R.id.textdesc);
        // No matching rows: the empty view gets a message for the call kind and the chart is
        // loaded directly, because no loader will post message 2001.
        if (callType == 10) {
          emptyText.setText(R.string.no_missed);
        } else {
          emptyText.setText(R.string.no_rej);
        }
        emptyLayout.setVisibility(View.VISIBLE);
        missedCallLayout.setVisibility(View.INVISIBLE);
        loadCallCounts();
      }
    } else {
      // Not launched for a missed or rejected call, so only the empty view and the chart are
      // shown.
      TextView emptyText = (TextView) findViewById(R.id.textdesc);
      if (callType == 10) {
        emptyText.setText(R.string.no_missed);
      } else {
        emptyText.setText(R.string.no_rej);
      }
      emptyLayout.setVisibility(View.VISIBLE);
      missedCallLayout.setVisibility(View.INVISIBLE);
      loadCallCounts();
    }
  }

  /**
   * Reached only through message 2001, after updateUi has filled recentCalls, so getCount has a
   * list to read.
   */
  private void showCallList() {

    callLogAdapter = new CallLogAdapter(getApplicationContext());
    numbersListView.setAdapter(callLogAdapter);
    loadCallCounts();
  }

  @Override
  protected void onPause() {
    // Closing here pairs with the reopen in onResume.
    if (callerDb != null && callerDb.isOpened()) {
      callerDb.close();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (callerDb != null && callerDb.isOpened()) {
      callerDb.close();
    }
  }

  /**
   * One row of the recent-calls list, filled by queryRecent from a callinfotable row.
   */
  private class CallLogEntry {
    String name;
    String number;
    String placeName;
    String time;
    String operator;
    String location;

    @Override
    protected void finalize() throws Throwable {
      super.finalize();

      name = null;
      number = null;
      placeName = null;
      time = null;
      operator = null;
      location = null;
    }
  }

  /**
   * Reads recentCalls from the enclosing activity on every call, so notifyDataSetChanged shows
   * whatever updateUi last copied in.
   */
  private class CallLogAdapter extends BaseAdapter {

    String number = null;
    private LayoutInflater inflater;


    public CallLogAdapter(Context context) {
      super();
      inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
      return recentCalls.size();
    }

    @Override
    public Object getItem(int position) {

      // The position itself stands in for the item; rows are read from recentCalls inside getView.
      return position;
    }

    @Override
    public long getItemId(int position) {

      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CallLogAdapter.ViewHolder holder = null;

      // Views are inflated only for a new row; recycled rows reuse the ViewHolder stored in the
      // tag, which avoids repeated findViewById calls.
      if (convertView == null) {
        convertView = inflater
            .inflate(R.layout.missed_layout_item, null);
        holder = new CallLogAdapter.ViewHolder();
        holder.numberView = (TextView) convertView
            .findViewById(R.id.callerNumber);
        holder.dateView = (TextView) convertView
            .findViewById(R.id.calldate);

        holder.callTypeView = (ImageView) convertView
            .findViewById(R.id.callType);
        holder.locationView = (TextView) convertView
            .findViewById(R.id.calllocation);
        holder.operatorView = (ImageView) convertView
            .findViewById(R.id.operatorlogo);

        convertView.setTag(holder);
      } else {
        holder = (CallLogAdapter.ViewHolder) convertView.getTag();
      }

      // The call-type icon stays hidden, since every row in this list is of the same kind.
      holder.callTypeView.setVisibility(View.INVISIBLE);
      try {
        String name = null, placeName, time, operator, location;
        CallLogEntry callEntry = recentCalls.get(position);
        name = callEntry.name;
        // The adapter's number field is overwritten by each row drawn, so it holds the number of
        // the last row bound.
        number = callEntry.number;
        placeName = callEntry.placeName;
        time = callEntry.time;
        location = callEntry.location;
        operator = callEntry.operator;

        holder.operatorView.setTag(number);
        // The PLACENAME value, not the TIME column, is formatted as the row's date text.
        String timeFormat = AppUtils.formatCallTime(placeName, CallerInfoCallDetails.this.getApplicationContext());
        if (name != null) {
          holder.numberView.setText(name);
        } else {
          holder.numberView.setText(number);
        }


        holder.dateView.setText(timeFormat);
        if (operator != null) {
          int resId = CarrierIcons.getIconResource(operator);
          if (resId != -1) {
            holder.operatorView.setImageResource(resId);
          } else {
            holder.operatorView.setImageResource(R.drawable.phone_icon);
          }

        }
        holder.locationView.setText(location);

        holder.operatorView.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
          }
        });
        return convertView;
      } catch (Exception e) {
        if (AppUtils.debugEnabled) {
          e.printStackTrace();
        }
      }

      // Reached only when binding throws, for example when position is past the end of
      // recentCalls.
      return null;
    }

    class ViewHolder {
      TextView numberView;
      TextView dateView;
      ImageView callTypeView;
      TextView locationView;
      ImageView operatorView;
    }
  }

  /**
   * A raw AsyncTask: the cursor given to the constructor is read in the background, and the result
   * is published through updateUi and message 2001.
   */
  public class RecentCallsLoader extends AsyncTask {


    private Activity activity;
    private Context context;
    private Cursor cursor = null;
    private CallerDatabase db;

    public RecentCallsLoader(Activity activity, Cursor cursor) {
      this.activity = activity;
      this.context = activity;
      this.cursor = cursor;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object[] params) {
      // execute was passed a String[] as the whole varargs array, so params is that same array and
      // the cast succeeds.
      return queryRecent((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {

      updateUi((Boolean) result);
    }

    protected void updateUi(Boolean value) {


      // onPostExecute already runs on the main thread, so runOnUiThread runs this at once and
      // recentCalls is filled before message 2001 is sent.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          recentCalls.clear();
          recentCalls.addAll(pendingCalls);
          // On the first load the adapter does not exist yet; showCallList creates it after the
          // message below.
          if (callLogAdapter != null && numbersListView != null) {
            callLogAdapter.notifyDataSetChanged();
            numbersListView.invalidateViews();

          }

        }
      });
      uiHandler.sendEmptyMessage(2001);
    }

    protected Boolean queryRecent(String... params) {


      try {
        // The loader opens its own database connection on the background thread and closes it
        // before returning.
        db = new CallerDatabase(context);
        if (db != null && !db.isOpened()) {
          db.getWritableDb();
        }
        pendingCalls.clear();
        int rowIndex = 0;
        // Row 0 is skipped, and the loop stops after the row at index 12, so at most 12 entries
        // (rows 1 to 12) are read.
        if (cursor.moveToFirst()) {
          do {
            // the first row is skipped
            if (rowIndex != 0) {
              CallLogEntry item = new CallLogEntry();
              item.number = cursor.getString(cursor.getColumnIndexOrThrow("NUMBER"));
              item.operator = cursor.getString(cursor.getColumnIndexOrThrow("log_operator"));
              item.location = cursor.getString(cursor.getColumnIndexOrThrow("log_loc"));
              item.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
              item.number = cursor.getString(cursor.getColumnIndexOrThrow("NUMBER"));
              item.placeName = cursor.getString(cursor.getColumnIndexOrThrow("PLACENAME"));
              item.time = cursor.getString(cursor.getColumnIndexOrThrow("TIME"));


              pendingCalls.add(item);
              if (rowIndex == 12) {
                break;
              }
            }
            rowIndex++;
          } while (cursor.moveToNext());
          // The cursor is closed only when it had a first row; the caller starts the loader only
          // when its count is above zero.
          cursor.close();
        }

        if (db.isOpened()) {
          db.close();
        }

        return true;
      } catch (Exception e) {

        // Any failure while reading returns false, but updateUi still copies pendingCalls and
        // posts message 2001.
        return false;
      }


    }

  }


}
