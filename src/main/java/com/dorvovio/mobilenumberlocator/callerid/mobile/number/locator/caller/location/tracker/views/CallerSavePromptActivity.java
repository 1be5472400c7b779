/*
 * Shows an after-call card for one phone number passed in through intent extras, from which the
 * user can save it as a contact, call it back, block it or open its call log. onCreate binds the
 * views, reads the extras, colors the card from stored preferences and loads a banner ad only when
 * online. onResume then attaches the action listeners, all of which read the numberToSave field
 * set in onCreate. Blocking writes the number to CallerDatabase, while the other actions hand off
 * to the contacts app, the dialer or CallerInfoNumLogs.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AnalyticsLogger;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.CarrierIcons;

public class CallerSavePromptActivity extends Activity {

    private TextView saveNumberText, operatorNameText, callDurationText;
    private ImageView opContactPic;
    private LinearLayout callNumberLayout, moreNumberLayout, moreNumberSaveLayout, rejectNumberLayout;

    /**
     * numberToSave comes from the launching intent and is the single value every action on the
     * card works with; callOperator is kept for the carrier icon and operator line.
     */
    private String numberToSave, callOperator;
    private AppCompatImageView callTypeIcon;
    private RelativeLayout cardBackLayout;
    private CardView cardMain;

    private TextView callText, contactText, logsText, blockText;
    private AppCompatImageView callIcon,contactIcon,logsIcon,blockIcon,closeIcon;

    TextView saveNameView;
    private String predictiveName;
    private AppPreferences prefs;

    private AdView adView;
    private Context appContext;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // image views can load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prompt_save);

        appContext = getApplicationContext();

        // Obtained before the static getIconResource lookup further down; the returned instance is
        // not kept.
        CarrierIcons.getInstance();

        AppUtils.applyTheme(getApplicationContext());

        adView = (AdView) findViewById(R.id.adView);
        boolean netState = GllobalItem.isOnline(this);
        // The banner is requested only when a connection is reported; otherwise it is set to GONE,
        // so it takes no space in the card.
        if(netState){
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }else{
            adView.setVisibility(View.GONE);
        }

        prefs = AppPreferences.getInstance(getApplicationContext());

        saveNumberText = (TextView) findViewById(R.id.save_number);
        operatorNameText = (TextView) findViewById(R.id.operator_name);
        opContactPic = (ImageView) findViewById(R.id.op_contact_pic);

        callNumberLayout = (LinearLayout) findViewById(R.id.call_number);
        moreNumberLayout = (LinearLayout) findViewById(R.id.more_number);

        rejectNumberLayout = (LinearLayout) findViewById(R.id.reject_number_save);

        callDurationText = (TextView) findViewById(R.id.call_dur_save);
        moreNumberSaveLayout = (LinearLayout) findViewById(R.id.more_number_save);

        callTypeIcon = (AppCompatImageView) findViewById(R.id.callType);

        cardBackLayout = (RelativeLayout)findViewById(R.id.card_back_full);
        cardMain = (CardView)findViewById(R.id.card_main_layout);


        callText = (TextView) findViewById(R.id.call_op_txt);
        contactText = (TextView) findViewById(R.id.contact_op_txt);
        logsText = (TextView) findViewById(R.id.logs_op_txt);
        blockText = (TextView) findViewById(R.id.block_op_txt);

        callIcon = (AppCompatImageView) findViewById(R.id.call_op);
        contactIcon = (AppCompatImageView) findViewById(R.id.contact_op);
        logsIcon = (AppCompatImageView) findViewById(R.id.logs_op);
        blockIcon = (AppCompatImageView) findViewById(R.id.block_op);
        closeIcon = (AppCompatImageView)findViewById(R.id.close_win);
        saveNameView = (TextView) findViewById(R.id.save_name);

        final Intent intent = getIntent();

        numberToSave = intent.getStringExtra("numberToSave");

        // Without a number there is nothing to show or save, so the screen is closed.
        if (numberToSave == null) {
            finish();
        }
        // The extra key is read exactly as spelled here and must match the sender's key, or the
        // name line keeps its layout text.
        predictiveName = intent.getStringExtra("pridictiveName");
        if(predictiveName != null){
            saveNameView.setText(predictiveName);
        }

        // -11 means no background color has been stored
        int toastColor = prefs.getIntOrDefault("toast_color_bg");
        // A stored color tints the outer layout and drives the card and text colors; without one,
        // the dblue resource color is used the same way.
        if(toastColor != -11) {
            cardBackLayout.setBackgroundColor(toastColor);
            applyColors(toastColor);
        }else{
            int color=getApplicationContext().getResources().getColor(R.color.dblue);
            cardBackLayout.setBackgroundColor(color);
            applyColors(color);
        }

        String callDuration = intent.getStringExtra("callDur");
        String typeCall = intent.getStringExtra("callType");
        callOperator = intent.getStringExtra("callOp");

        callDurationText.setText(callDuration);
        saveNumberText.setText(numberToSave);
        String location = intent.getStringExtra("callLoc");

        // A result of -1 is treated as no icon for this carrier, leaving the layout's default
        // image in place.
        if(callOperator != null){
            int drawId = CarrierIcons.getIconResource(callOperator);
            if(drawId !=-1)
                opContactPic.setImageResource(drawId);
        }
        // Only the exact value "incoming" gets the received arrow; any other non-null value gets
        // the outgoing arrow, and null leaves the layout's icon.
        if(typeCall !=null) {
            if (typeCall.equals("incoming")) {
                callTypeIcon.setImageResource(R.drawable.ic_call_received_black_24dp);
            } else {
                callTypeIcon.setImageResource(R.drawable.ic_call_made_black_24dp);
            }
        }
        operatorNameText.setText(callOperator+" - "+location);




        // On API 21 and later the window draws its own status bar background, translucency is
        // cleared and the bar is made transparent; any exception here is ignored, so the card
        // still shows with the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getApplicationContext().getResources().getColor(R.color.transparent));
            } catch (Exception e) {
            }
        }

        // This outer close area is wired in onCreate, while closeIcon gets its own close listener
        // in onResume; both simply finish the activity.
        findViewById(R.id.close_win_lay).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AnalyticsLogger.logContentSelection(appContext,"AfterCallDetails", "AfterCallDetails", "Call", "Shown");
    }

    /**
     * Picks a white or black card from the toast_text_color preference: 1 gives a white card with
     * dark-theme text colors, and any other value gives a black card with light-theme text colors.
     * The same card color is also applied as an SRC_ATOP tint to every action icon and the close
     * icon. bgColor itself is only compared against the -11 sentinel and is never applied here.
     */
    private void applyColors(int bgColor) {
        if(bgColor !=-11){
            int color,priTextColor,secTextColor;
            int drawColor = prefs.getInt("toast_text_color");
            if(drawColor==1){
                color=Color.WHITE;
                priTextColor=getApplicationContext().getResources().getColor(R.color.primary_text_dark);
                secTextColor=getApplicationContext().getResources().getColor(R.color.secondary_text_dark);
            }else{
                color=Color.BLACK;
                priTextColor=getApplicationContext().getResources().getColor(R.color.primary_text_light);
                secTextColor=getApplicationContext().getResources().getColor(R.color.secondary_text_light);
            }
            cardMain.setCardBackgroundColor(color);
            saveNumberText.setTextColor(priTextColor);
            saveNameView.setTextColor(priTextColor);
            operatorNameText.setTextColor(secTextColor);
            callDurationText.setTextColor(secTextColor);
            callIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            contactIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            logsIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            blockIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            closeIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            callText.setTextColor(secTextColor);
            contactText.setTextColor(secTextColor);
            logsText.setTextColor(secTextColor);
            blockText.setTextColor(secTextColor);
        }
    }

    /**
     * Listeners are attached on every resume; setOnClickListener replaces any earlier listener, so
     * returning to this screen does not stack duplicate handlers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        moreNumberSaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save, block and call actions each call decrementAdsCounter before acting;
                // the log and close actions do not.
                AppUtils.decrementAdsCounter();
                PopupMenu popup = new PopupMenu(CallerSavePromptActivity.this, moreNumberSaveLayout);
                popup.getMenuInflater().inflate(R.menu.save_popup_contact, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Opens the system contact editor for a new contact with the phone
                                // field prefilled.
                                case R.id.save_contact:
                                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, numberToSave);
                                    startActivity(intent);
                                    break;
                                // ACTION_INSERT_OR_EDIT with the raw-contact item type lets the
                                // user pick an existing contact or create one, and the number is
                                // added with the mobile phone type.
                                case R.id.update_contact:
                                    Intent updateIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
                                    updateIntent.putExtra(ContactsContract.Intents.Insert.PHONE, numberToSave);
                                    updateIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                    updateIntent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
                                    startActivity(updateIntent);
                                    break;
                            }
                            // Returning true marks any selected item as handled, including ids not
                            // matched above.
                            return true;
                        }
                    });
                    popup.show();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rejectNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.decrementAdsCounter();
                // A new database helper is made on each tap.
                CallerDatabase callerDb = new CallerDatabase(appContext);

                // The insert runs only when the helper reports it is not yet open; getWritableDb
                // is called first, then one row with the number under BNUMBER is inserted, a toast
                // confirms it, and the helper is closed if it reports being open.
                if(callerDb != null && !callerDb.isOpened()){

                    callerDb.getWritableDb();
                    ContentValues values = new ContentValues();

                    values.put("BNUMBER", numberToSave);

                    callerDb.insertBlockCall(values);
                    Toast.makeText(appContext,"Contact Blocked :)",Toast.LENGTH_LONG).show();
                    if(callerDb != null && callerDb.isOpened())
                        callerDb.close();
                }
            }
        });
        callNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.decrementAdsCounter();
                // ACTION_CALL dials directly and needs the call permission; without it
                // startActivity throws SecurityException, which is caught so the tap does nothing
                // instead of crashing. The analytics event is logged before the attempt, so it is
                // recorded even if the call cannot start.
                try {
                    AnalyticsLogger.logContentSelection(appContext,"Call", "Call", "OutGoing", "Shown");
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + numberToSave));
                    startActivity(callIntent);
                } catch (SecurityException e) {

                }
            }
        });

        moreNumberLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Passes the number under the "number" extra, which CallerInfoNumLogs must read
                // with the same key.
                Intent callLogIntent = new Intent(CallerSavePromptActivity.this, CallerInfoNumLogs.class);
                callLogIntent.putExtra("number", numberToSave);
                CallerSavePromptActivity.this.startActivity(callLogIntent);
            }
        });

    }
}
