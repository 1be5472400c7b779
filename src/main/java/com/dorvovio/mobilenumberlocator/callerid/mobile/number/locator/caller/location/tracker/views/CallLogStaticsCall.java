/*
 * Shows call and SMS statistics for one phone number passed in the launching intent: a pie chart
 * on one tab and duration and date figures on the other. onCreate binds the views and wires the
 * tabs. Each onResume reopens the database if needed and calls loadCallDetails, which reads the
 * number's calldetail rows into the count, duration and time fields and closes the database again.
 * Those fields feed updateStatTexts for the text figures and buildPieData for the chart, whose
 * selection callback turns a slice value back into its count. Leaving by the up arrow or the back
 * button decrements the shared ad counter.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;

public class CallLogStaticsCall extends AppCompatActivity implements OnChartValueSelectedListener {
	/**
	 * Index order matches the x index given to each pie entry in buildPieData, so onValueSelected
	 * can look a label up by the selected entry's x index.
	 */
	protected String[] callTypeLabels = { "Missed Call", "Received Call",
			"Dialled Call", "Rejected Call","SMS Sent","SMS Received" };
	private AdView adView ;
    Context context;
    private CallerDatabase dbHelper = null;
	private String statusText = null;
	private int totalCalls, totalSms;
	private ScrollView detailsScroll;
    private RelativeLayout pieChartLayout;
	/**
	 * Treated as seconds, not minutes: formatDuration and updateStatTexts split them by 3600 and
	 * 60. They keep their old values between loads, because loadCallDetails only overwrites them
	 * when a column parses.
	 */
	long incomingMinutes = 0, outgoingMinutes = 0, maxCallDuration = 0;
	int dialledCount = 0;

	private int[] sliceColors = new int[] { -1, -1, -1, -1 };
	private String statusNumber;
	private TextView totalHoursView, avgHoursView, totalHoursLabel,
			avgHoursLabel, incomingMinsView, outgoingMinsView,
			incomingTimeView, outgoingTimeView, longestCallView,
			firstCallTimeView, lastCallTimeView, lastCallTimeLabel,
			firstCallTimeLabel, longestCallLabel, chartInfo,daysCallView;
	/**
	 * Epoch milliseconds read from the database; zero means nothing was stored and shows as NA in
	 * the call texts and as 0 days in updateStatTexts.
	 */
	long firstCallTime = 0, lastCallTime = 0;
	private String firstCallText, lastCallText;
	int missedCount = 0;
	Uri smsUri = Uri.parse("content://sms");
	int receivedCount = 0;
	int smsReceivedCount = 0;
	int rejectedCount = 0;
	int smsSentCount = 0;
	private RelativeLayout adLayout;
	private TabLayout tabLayout;
	private PieChart pieChart;
	private String whereClause = "address = ? ";
	
	/**
	 * Never changed in the shown code, so the condition in loadCallDetails always holds and the
	 * screen stays open even when the number has no row.
	 */
	private boolean allowEmpty = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(AppUtils.defaultTheme);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_status_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar_view));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		context = getApplicationContext();

		adView = (AdView) findViewById(R.id.adView);
		// The banner only requests an ad when online; otherwise it is set to GONE so it takes no
		// layout space.
		if (GllobalItem.isOnline(this)) {
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
		dbHelper = new CallerDatabase(context);

		Bundle bundle = getIntent().getBundleExtra("nextdata");
		if (bundle != null)
			statusNumber = bundle.getString("statusnumber");
		// Without a number there is nothing to query or title the screen with, so the activity
		// closes before any view setup.
		if (statusNumber == null) {
			finish();
			return;
		}
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText("HISTORY"));
		tabLayout.addTab(tabLayout.newTab().setText("MORE DETAILS"));
		adLayout = (RelativeLayout) findViewById(R.id.adlayout);

		//call details view
		LinearLayout layout = (LinearLayout) findViewById(R.id.longest_per_lay);
		layout.setVisibility(View.GONE);
		totalHoursView = (TextView) findViewById(R.id.total_hrtxt);
		avgHoursView = (TextView) findViewById(R.id.avg_hrtxt);
		incomingMinsView = (TextView) findViewById(R.id.total_incoming_mins);
		outgoingMinsView = (TextView) findViewById(R.id.total_outgoing_mins);
		totalHoursLabel = (TextView) findViewById(R.id.total_hrtxt_view);
		avgHoursLabel = (TextView) findViewById(R.id.avg_hrtxt_view);
		outgoingTimeView = (TextView) findViewById(R.id.total_outgoing_view);
		incomingTimeView = (TextView) findViewById(R.id.total_incoming_view);
		longestCallLabel = (TextView) findViewById(R.id.longest_call);
		longestCallView = (TextView) findViewById(R.id.longest_call_view);

		firstCallTimeLabel = (TextView) findViewById(R.id.ist_time_called);
		lastCallTimeLabel = (TextView) findViewById(R.id.last_time_called);
		lastCallTimeView = (TextView) findViewById(R.id.last_time_called_view);
		firstCallTimeView = (TextView) findViewById(R.id.ist_time_called_view);

		pieChartLayout = (RelativeLayout) findViewById(R.id.pie_chartlayout);
		detailsScroll = (ScrollView) findViewById(R.id.details_layout_scroll);
		pieChart = (PieChart) findViewById(R.id.chart1);

		chartInfo = (TextView) findViewById(R.id.chart_info);
		// Slices are drawn as shares of the total, so the offset values built in buildPieData only
		// matter relative to each other.
		pieChart.setUsePercentValues(true);
		daysCallView = (TextView) findViewById(R.id.days_call);
		

		pieChart.setHoleRadius(50f);
		pieChart.setHoleColor(Color.WHITE);
		pieChart.setDescription("");
		pieChart.setDrawCenterText(true);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(0f);
		pieChart.setRotationEnabled(true);
		// Tab 0 shows the chart and hides the details, and any other tab does the reverse. The
		// animation replays only when the chart was hidden before, so a chart that is already
		// showing is not restarted.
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

	}

	/**
	 * Builds six entries, one per callTypeLabels index. Each nonzero count becomes count * range +
	 * range / 6 and each zero count stays 0, so with range 100 and 3 missed calls the missed entry
	 * is 300 + 16.67 = 316.67.
	 */
	private void buildPieData(int count, float range) {

		ArrayList<com.github.mikephil.charting.data.Entry> entries = new ArrayList<com.github.mikephil.charting.data.Entry>();
		// These totals only feed the centre text; slice sizes come from the scaled entries.
		totalCalls = missedCount + receivedCount + dialledCount + rejectedCount;
		totalSms = smsSentCount + smsReceivedCount;
        if(missedCount!=0){
         entries.add(new com.github.mikephil.charting.data.Entry(((missedCount * range) + (range / 6)), 0));
        }
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0f, 0));


        if (receivedCount != 0) {
            entries.add(new com.github.mikephil.charting.data.Entry(((receivedCount * range) + (range / 6)), 1));
        }
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0f, 1));
        if (dialledCount != 0)
        {
            entries.add(new com.github.mikephil.charting.data.Entry(((dialledCount * range) + (range / 6)), 2));
        }
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0f, 2));
        if(rejectedCount!=0)
        {
            entries.add(new com.github.mikephil.charting.data.Entry(((rejectedCount * range) + (range / 6)), 3));
        }
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0f,3));
        if(smsSentCount!=0)
        {
            entries.add(new com.github.mikephil.charting.data.Entry(((smsSentCount * range) + (range / 6)), 4));
        }
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0f,4));
        if(smsReceivedCount!=0)
        {
            entries.add(new com.github.mikephil.charting.data.Entry(((smsReceivedCount * range) + (range / 6)), 5));
        }
        else
            entries.add(new com.github.mikephil.charting.data.Entry(0f,5));

	// Zero categories get an empty label so their zero-sized slices show no text, while the list
	// stays aligned one to one with the entry x indices.
	final ArrayList<String> labels = new ArrayList<String>();
        if(missedCount!=0){
             labels.add(callTypeLabels[0]);
        }else
            labels.add("");

        if(receivedCount!=0) {
            labels.add(callTypeLabels[1]);
        }else
            labels.add("");

        if(dialledCount!=0) {
            labels.add(callTypeLabels[2]);
        }else
            labels.add("");

        if(rejectedCount!=0) {
            labels.add(callTypeLabels[3]);
        }
        else
            labels.add("");
        if(smsSentCount!=0) {
            labels.add(callTypeLabels[4]);
        }else
            labels.add("");
        if(smsReceivedCount!=0) {
            labels.add(callTypeLabels[5]);
        }else
            labels.add("");
		final PieDataSet dataset = new PieDataSet(entries, "");
		dataset.setSliceSpace(3f);
		
		final ArrayList<Integer> colors = new ArrayList<Integer>();
		// Colors are applied in entry order, so slice i takes color i of
		// CallerInfoCallDetails.chartColors.
		for (int c : CallerInfoCallDetails.chartColors)
			colors.add(c);

		dataset.setColors(colors);

		final PieData data = new PieData(labels, dataset);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(7f);
		data.setValueTextColor(Color.BLACK);

		pieChart.setData(data);
		// Clears any highlight left over from earlier data, since this method runs again on every
		// resume.
		pieChart.highlightValues((com.github.mikephil.charting.utils.Highlight[]) null);

		pieChart.setCenterText((totalCalls) + "  Calls \n "+totalSms+" SMS ");
		pieChart.invalidate();

	}

	@Override
	public void onValueSelected(com.github.mikephil.charting.data.Entry e, int dataSetIndex,
			com.github.mikephil.charting.utils.Highlight highlight) {

		if (e == null)
			return;
		if(AppUtils.debugEnabled)
		Log.i("VAL SELECTED", "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
				+ ", DataSet index: " + dataSetIndex);
		 // Reverses the scaling from buildPieData: subtracting 16 drops the range / 6 offset and
		 // dividing by 100 undoes range. For example, 316.67 gives 300.67 / 100, which rounds to
		 // 3. This only matches a buildPieData call made with range 100.
		 chartInfo.setText(callTypeLabels[e.getXIndex()] + "::"
		 + Math.round(((e.getVal() - 16) / 100)));
	}

	@Override
	public void onNothingSelected() {
		if(AppUtils.debugEnabled)
		Log.i("PieChart", "nothing selected");
		 chartInfo.setText("");
	}


	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {	    
	    case android.R.id.home:
          // Both exit paths, this one and onBackPressed, decrement the ad counter once before
          // leaving.
          AppUtils.decrementAdsCounter();
	      finish();
	      return true;
	    }
	    return super.onOptionsItemSelected(item);
	  }
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	  	
	    return super.onCreateOptionsMenu(menu);
	  }

		@Override
		protected void onResume() {
			if (adView != null) {
				adView.resume();
			}
			super.onResume();
			// loadCallDetails closes the database after reading, so it has to be reopened here
			// before each reload.
			if (dbHelper != null && !dbHelper.isOpened()) {
				dbHelper.getWritableDb();
			}
			loadCallDetails();
		}

		@Override
		protected void onPause() {
			if (adView != null) {
				adView.pause();
			}
			super.onPause();
		}
		  @Override
		  protected void onDestroy()
		  {
			  if (adView != null) {
					adView.destroy();
				  }
		    super.onDestroy();
		  }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppUtils.decrementAdsCounter();
	}

	private void loadCallDetails() {
		// Only the four call counts are reset here; SMS counts, durations and times keep earlier
		// values unless a row overwrites them.
		missedCount = 0;
		receivedCount =0;
		dialledCount=0;
		rejectedCount=0;
		Cursor cursor = dbHelper.queryWithArg("calldetail",
				"NUMBER = ? ", statusNumber);
		// && binds tighter than ||, so this reads (cursor has rows) || allowEmpty. With allowEmpty
		// true the branch is taken even for a null or empty cursor, which then just titles the
		// screen with the number and shows the stored defaults.
		if (cursor != null && cursor.getCount() != 0 || allowEmpty) {

			String name = null;
			if (cursor != null && cursor.moveToFirst()) {

				// Every row overwrites the same fields, so if several rows match the number, the
				// last row's values are the ones shown.
				do {
					try {
						name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));

						dialledCount = cursor.getInt(cursor.getColumnIndexOrThrow("CDAILNO"));
						missedCount = cursor.getInt(cursor.getColumnIndexOrThrow("CMISSNO"));
						receivedCount = cursor.getInt(cursor.getColumnIndexOrThrow("CRECVNO"));
						rejectedCount = cursor.getInt(cursor.getColumnIndexOrThrow("DISCALLS"));
						
						// Each text column is parsed in its own try, so a blank or non-numeric
						// value leaves that field's previous value instead of abandoning the rest
						// of the row.
						try {
							String incomString = cursor.getString(cursor
									.getColumnIndexOrThrow("CINMINS"));

							if (incomString != null && !incomString.isEmpty()
									&& !incomString.equals(""))
								incomingMinutes = Long.parseLong(incomString);
						} catch (Exception ex) {

						}
						try {
							String outString = cursor.getString(cursor
									.getColumnIndexOrThrow("COUTMINS"));

							if (outString != null && !outString.isEmpty()
									&& !outString.equals(""))
								outgoingMinutes = Long.parseLong(outString);
						} catch (Exception ex) {

						}
						try {
							String lastCallTimeString = cursor
									.getString(cursor
											.getColumnIndexOrThrow("CLASTCALL"));

							if (lastCallTimeString != null
									&& !lastCallTimeString.isEmpty()
									&& !lastCallTimeString.equals(""))
								lastCallTime = Long
										.parseLong(lastCallTimeString);
						} catch (Exception ex) {

						}
						try {
							String firstCallTimeString = cursor
									.getString(cursor
											.getColumnIndexOrThrow("CISTCALL"));

							if (firstCallTimeString != null
									&& !firstCallTimeString.isEmpty()
									&& !firstCallTimeString.equals(""))
								firstCallTime = Long
										.parseLong(firstCallTimeString);
						} catch (Exception ex) {

						}
						try {
							String maxCallDurationString = cursor
									.getString(cursor
											.getColumnIndexOrThrow("CMAXCALL"));

							if (maxCallDurationString != null
									&& !maxCallDurationString.isEmpty()
									&& !maxCallDurationString.equals(""))
								maxCallDuration = Long
										.parseLong(maxCallDurationString);
						} catch (Exception ex) {

						}
						 smsReceivedCount = cursor.getInt(cursor.getColumnIndexOrThrow("SMSREC"));
						 smsSentCount = cursor.getInt(cursor.getColumnIndexOrThrow("SMSSEN"));
					} catch (Exception e) {
						// A missing column or a failed integer read skips the rest of this row,
						// keeping the fields already set from it.
						if(AppUtils.debugEnabled)
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}

			if (cursor != null)
				cursor.close();
			// The database is closed after every load; onResume reopens it before the next one.
			if (dbHelper.isOpened())
				dbHelper.close();
			if (name != null && !name.isEmpty())
				getSupportActionBar().setTitle(name);
			else
				getSupportActionBar().setTitle(statusNumber);
			if (firstCallTime > 0)
				firstCallText = AppUtils.formatDateTime(firstCallTime + "",
						context);
			else
				firstCallText = "NA";
			if (lastCallTime > 0)
				lastCallText = AppUtils.formatDateTime(lastCallTime + "",
						context);
			else
				lastCallText = "NA";

			// The text figures are filled first and then the chart, both from the fields set
			// above.
			updateStatTexts();
			pieChart.setOnChartValueSelectedListener(this);

			buildPieData(6, 100f);
			pieChart.animateXY(1500, 1500);
			Legend legend = pieChart.getLegend();
			legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
			legend.setXEntrySpace(7f);
			legend.setYEntrySpace(5f);

		} else {
			finish();
		}

	}

	/**
	 * Formats a duration in seconds as whole hours, hours:minutes, minutes or seconds, and writes
	 * the matching unit into typeView. 3725 gives hr 1, min 2, so "1:02" with Hours; 125 gives "2"
	 * with Minutes; 45 gives "45" with Seconds; 3600 gives "1" with Hours. Leftover seconds are
	 * dropped once a minute or more is shown.
	 */
	private String formatDuration(long durationIn, TextView typeView) {
		String recordString = null;
		int duration = (int) durationIn;
		int hr = duration / 3600;
		int rem = duration - hr * 3600;
		int min = rem / 60;
		if (hr > 0) {
			recordString = "" + hr;
			typeView.setText("Hours");
		}

		if (min > 0) {
			if (hr == 0) {
				recordString = "" + min;
				typeView.setText("Minutes");
			} else {
				recordString = (recordString + (min < 10 ? ":0" : ":") + min);
				typeView.setText("Hours");
			}
		} else {
			if (hr == 0) {
				recordString = "" + durationIn;
				typeView.setText("Seconds");
			}
		}
		return recordString;
	}

	/**
	 * Fills the details tab from the loaded fields. The total uses the same hour, minute and
	 * second rules as formatDuration, written out here so the unit goes into totalHoursLabel.
	 */
	private void updateStatTexts() {
		long totalDur = incomingMinutes + outgoingMinutes;
		int duration = (int)totalDur;
		int hr = duration / 3600;
		int rem = duration - hr * 3600;
		int min = rem / 60;
		String hrString=null;
		if(hr>0)
		{
			hrString = "" + hr;
			totalHoursLabel.setText("Hours");
		}
			
		if(min>0)
		{
			if(hr==0)
			{
				hrString = "" +min;
				totalHoursLabel.setText("Minutes");
			}
			else
			{
				hrString = (hrString+(min < 10 ? ":0" : ":")+min);
				totalHoursLabel.setText("Hours");
			}
		}
		else
		{
			if(hr==0)
			{
				hrString = "" +totalDur;
				totalHoursLabel.setText("Seconds");
			}
		}	
		totalHoursView.setText(hrString);
		// Dividing epoch milliseconds by 86,400,000, which fits in an int, gives a UTC day number.
		// The first day counts too, so a first call 4 days ago gives dayCount 5.
		long firstCallDay = firstCallTime / (1000 * 60 * 60 * 24);
		long currentDay = (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
		long daysDifference = currentDay - firstCallDay;
		long dayCount = daysDifference + 1;
		// average minutes per day, split into hours and remaining minutes
		int avgMinutes = (int) ((hr*60+min) / dayCount);
		// Example: a total of 7500 seconds is hr 2, min 5, or 125 minutes. Over dayCount 5 that
		// averages 25, so hr 0, rem 25, and the text reads 25 with Minutes.
		hr = avgMinutes / 60;
		rem = avgMinutes - hr * 60;
		long totDuration = totalDur;
		
		 hrString=null;
		// When the average is under a minute, it falls back to seconds per day. 90 seconds over 3
		// days is 1 minute / 3 = 0, so totDuration becomes 90 / 3 = 30 and the text reads 30 with
		// Seconds.
		if(hr==0&&rem==0)
		totDuration = totalDur/dayCount;
		
		if(hr>0)
		{
			hrString = "" + hr;
			avgHoursLabel.setText("Hours");
		}
			
		if(rem>0)
		{
			if(hr==0)
			{
				hrString = "" +rem;
				avgHoursLabel.setText("Minutes");
			}
			else
			{
				hrString = (hrString+(rem < 10 ? ":0" : ":")+rem);
				avgHoursLabel.setText("Hours");
			}
		}
		else
		{
			if(hr==0)
			{
				hrString = "" +totDuration;
				avgHoursLabel.setText("Seconds");
			}
		}
		
		// A first call today shows 0 days rather than 1. A zero firstCallTime, or a first call
		// dated after today, also shows 0.
		if(daysDifference>=0&&firstCallDay!=0)
		{
			String label = ""+dayCount;
			if(daysDifference==0)
				label="0";
			daysCallView.setText(label);
		}
		else
			daysCallView.setText("0");
		avgHoursView.setText(hrString);
		incomingMinsView.setText(formatDuration(incomingMinutes,
				incomingTimeView) + "");
		outgoingMinsView.setText(formatDuration(outgoingMinutes,
				outgoingTimeView) + "");
		// The time part goes into firstCallTimeLabel and lastCallTimeLabel, and the date part into
		// firstCallTimeView and lastCallTimeView. A null result from AppUtils leaves the previous
		// text in place.
		String timeString = AppUtils.formatTime(firstCallTime + "",
				getApplicationContext());
		if (timeString != null) {
			firstCallTimeLabel.setText(timeString);
		}
		timeString = AppUtils.formatDate(firstCallTime + "",
				getApplicationContext());
		if (timeString != null) {
			firstCallTimeView.setText(timeString);
		}
		timeString = AppUtils.formatTime(lastCallTime + "",
				getApplicationContext());
		if (timeString != null) {
			lastCallTimeLabel.setText(timeString);
		}
		timeString = AppUtils.formatDate(lastCallTime + "",
				getApplicationContext());
		if (timeString != null) {
			lastCallTimeView.setText(timeString);
		}
		// The longest call uses formatDuration, which writes its unit into longestCallView and
		// returns the number shown here.
		longestCallLabel.setText(formatDuration(maxCallDuration, longestCallView)
				+ "");
	}

}
