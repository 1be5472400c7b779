/*
 * Shows a prompt for a number passed in intent extras and offers ways to reach it, by SMS or
 * through apps tied to a contact found by name. onCreate reads the extras, colors the screen from
 * a saved preference, and starts loadOptions, which fills optionGroups on a background thread and
 * completes a Task. The completion listener hands that shared list to the horizontal header
 * adapter. Tapping a group with one record acts on it at once, while a larger group opens a popup
 * with a vertical list. In both places a record of type -1 opens a contacts data row in a named
 * package, and a record with timestamp -12 starts an SMS.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.OptionsSectionAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.OptionsHeaderAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.CallLogGroup;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.CallRecord;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.CarrierIcons;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AnalyticsLogger;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class SayWhyCalledActivity extends Activity {

    private AppCompatImageView closeButton;
    private ImageView operatorPic;
    private TextView whyCalledText;
    private TextView operatorNameText;
    private TextView saveNameText;
    private TextView saveNumberText;
    private LinearLayout adLayout;
    private RelativeLayout backgroundLayout;
    private CardView mainCard;
    private AppPreferences prefs;
    private RecyclerView optionsRecycler;
    private OptionsHeaderAdapter headerAdapter;
    /**
     * Required extra "numberToSave"; it is shown on the card and becomes the SMS target in
     * loadOptions.
     */
    private String numberToSave;
    private String callOperator;
    /**
     * Shared by the loader thread, which clears and refills it, and the click listener, which
     * indexes it by adapter position; this works because the same list is given to
     * headerAdapter.setItems.
     */
    private List<CallLogGroup> optionGroups;
    private Context context;

    /**
     * Optional extra "conName"; when non-null, loadOptions also looks up contacts by this name.
     */
    private String contactName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.why_called_prompt);
        context = getApplicationContext();
        // Lets vector drawables be loaded from resources on older API levels, for icons such as
        // the SMS drawable.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        CarrierIcons.getInstance();

        com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils.applyTheme(
                getApplicationContext());

        prefs = com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences.getInstance(
                getApplicationContext());

        saveNumberText = (TextView) findViewById(R.id.save_number);
        saveNameText = (TextView) findViewById(R.id.save_name);
        operatorNameText = (TextView) findViewById(R.id.operator_name);
        operatorPic = (ImageView) findViewById(R.id.op_contact_pic);
        adLayout = ((LinearLayout) findViewById(R.id
                .adlayout));
        backgroundLayout = ((RelativeLayout) findViewById(R.id.card_back_full));
        mainCard = (CardView) findViewById(R.id.card_main_layout);
        whyCalledText = (TextView) findViewById(R.id.why_called_txtvw);
        closeButton = (AppCompatImageView) findViewById(R.id.close_win);

        Intent intent = getIntent();

        numberToSave = intent.getStringExtra("numberToSave");
        contactName = intent.getStringExtra("conName");

        // Without this extra there is nothing to show or send, so the activity asks to close.
        if (numberToSave == null) {
            finish();
        }

        // -11 means no saved background color, so the R.color.dblue resource is used instead.
        int toastColor = prefs.getIntOrDefault("toast_color_bg");
        if (toastColor != -11) {
            backgroundLayout.setBackgroundColor(toastColor);
            applyTheme(toastColor);
        } else {
            int defaultColor = getApplicationContext().getResources().getColor(R.color.dblue);
            backgroundLayout.setBackgroundColor(defaultColor);

            applyTheme(defaultColor);

        }

        optionGroups = new ArrayList<>();

        callOperator = intent.getStringExtra("callOp");

        saveNumberText.setText(numberToSave);

        // The name row is hidden when the extra is absent or empty, so only the number shows.
        if (contactName != null && !TextUtils.isEmpty(contactName)) {
            saveNameText.setVisibility(View.VISIBLE);
            saveNameText.setText(contactName);
        } else {
            saveNameText.setVisibility(View.GONE);
        }


        String callLoc = intent.getStringExtra("callLoc");
        if (callOperator != null) {
            // -1 from the icon lookup means no icon is known for this operator, so the layout's
            // default image stays.
            int iconResource = CarrierIcons.getIconResource(callOperator);
            if (iconResource != -1)
                operatorPic.setImageResource(iconResource);

        }
        // Either part may be null and is then printed as "null", e.g. "null - null" when both
        // extras are missing.
        operatorNameText.setText(callOperator + " - " + callLoc);

         // The listener is added without an executor, so Play services Tasks run it on the main
         // thread after onCreate returns, by which point headerAdapter has been created below.
         loadOptions().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isComplete()) {
                    // An empty list is not passed on, so the adapter keeps whatever items it
                    // already had.
                    if (optionGroups != null && optionGroups.size() > 0) {
                        headerAdapter.setItems(optionGroups);
                    }
                }
            }
        });


        // From Lollipop the window draws its own status bar and sets it transparent; any failure
        // here is ignored and the default bar stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getApplicationContext().getResources().getColor(R.color.transparent));
            } catch (Exception e) {
            }
        }
        View closeLayout = findViewById(R.id.close_win_lay);

        // The close area and the close icon in onResume both just finish the activity.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        optionsRecycler = (RecyclerView) findViewById(R.id.ycalled_recycler_view);

        // The adapter must exist before the load task's listener runs, since that listener calls
        // setItems on it.
        headerAdapter = new OptionsHeaderAdapter();

        // Groups are laid out in one horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);

        optionsRecycler.addItemDecoration(new com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.SpacingItemDecoration(1));

        optionsRecycler.setLayoutManager(linearLayoutManager);
        optionsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Changes to the list's contents do not resize the RecyclerView itself.
        optionsRecycler.setHasFixedSize(true);

        headerAdapter.setListener(new com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ItemClickListener() {
            @Override
            public void onItemClick(int index, View v) {

                // index is the tapped adapter position, which matches optionGroups because both
                // come from the same list.
                CallLogGroup group = optionGroups.get(index);
                if (group != null) {
                    List<CallRecord> children = group.getItems();
                    // A group holding one record acts on it directly; more than one record opens
                    // the popup list.
                    if (children.size() <= 1) {
                        CallRecord callRecord = children.get(0);
                        // type -1 opens the contact data row in the app named by the record
                        if (callRecord.getType() == -1) {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + callRecord.getTimestamp()), callRecord.getSummary());
                            intent.setPackage(callRecord.getNumber());
                            startActivity(intent);
                        } else if (callRecord.getTimestamp() == -12L) {
                            String number = callRecord.getSummary();
                            if (number != null) {
                                sendSms(number);
                            }
                        }
                    } else {

                        showOptionsPopup(group, v);
                    }
                }
            }
        });

        optionsRecycler.setAdapter(headerAdapter);
        AnalyticsLogger.logContentSelection(context, "AfterCallDetails", "SayWhyCalled", "Call", "Shown");

    }


    /**
     * With text color preference 1 the card turns white and takes dark-theme text colors,
     * otherwise it turns black with light-theme text colors; the close icon is tinted the same
     * color as the card.
     */
    private void applyTheme(int toastColor) {

        if (toastColor != -11) {
            int textFgColor;
            int textColor;
            int secondTextColor;
            if (prefs.getInt("toast_text_color") == 1) {

                textFgColor = Color.WHITE;
                textColor = getApplicationContext().getResources().getColor(R.color.primary_text_dark);
                secondTextColor = getApplicationContext().getResources().getColor(R.color.secondary_text_dark);
            } else {
                textFgColor = Color.BLACK;
                textColor = getApplicationContext().getResources().getColor(R.color.primary_text_light);
                secondTextColor = getApplicationContext().getResources().getColor(R.color.secondary_text_light);
            }
            mainCard.setCardBackgroundColor(textFgColor);
            saveNumberText.setTextColor(textColor);
            operatorNameText.setTextColor(secondTextColor);
            whyCalledText.setTextColor(textColor);
            saveNameText.setTextColor(textColor);
            closeButton.setColorFilter(textFgColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume; the listener only finishes the activity, so setting it again just
        // replaces it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Lists the records of a multi-record group in a popup near the tapped item, and dismisses it
     * after one is picked.
     */
    private void showOptionsPopup(CallLogGroup group, View anchor) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.header_options_popup, null);

        View layout = popupLayout.findViewById(R.id.quickactions_sec_card_lay);
        layout.setBackgroundResource(com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils.backgroundCardColor);
        // The last argument makes the popup focusable, so touches outside it dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The x offset is the anchor's x position and the y offset moves the popup up by 100 dp
        // from the anchor's top, e.g. at density 2 a top of 0 gives a y offset of -200 px.
        popupWindow.showAsDropDown(anchor, (int) anchor.getX(), anchor.getTop() - com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils.dpToPx(getApplicationContext(), 100.0F));

        RecyclerView optionsRecyclerSecond = (RecyclerView) popupLayout.findViewById(R.id.options_header_second);

        final OptionsSectionAdapter sectionAdapter = new OptionsSectionAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL,
                false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);

        // The vertical list uses the same spacing decoration as the header row.
        optionsRecyclerSecond.addItemDecoration(new com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.SpacingItemDecoration(1));

        optionsRecyclerSecond.setLayoutManager(linearLayoutManager);
        optionsRecyclerSecond.setItemAnimator(new DefaultItemAnimator());
        optionsRecyclerSecond.setHasFixedSize(true);

        // Final so the listener below can index the records by the position it receives.
        final List<CallRecord> options = group.getItems();
        sectionAdapter.setItems(options);

        optionsRecyclerSecond.setAdapter(sectionAdapter);

        sectionAdapter.setListener(new PageListener() {
            @Override
            public void onPageScrolled(int position) {
                // Not used
            }

            @Override
            public void onPageSelected(int position) {

                CallRecord callRecord = options.get(position);
                // Same actions as a single-record tap: type -1 opens the contact data row in its
                // package, and timestamp -12 starts an SMS to the number in the summary.
                if (callRecord.getType() == -1) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + callRecord.getTimestamp()), callRecord.getSummary());
                    intent.setPackage(callRecord.getNumber());
                    startActivity(intent);
                } else if (callRecord.getTimestamp() == -12L) {
                    String number = callRecord.getSummary();
                    if (number != null) {
                        sendSms(number);
                    }
                }

                // Dismissed after the action starts, whether or not the record matched either
                // case.
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });

    }

    /**
     * Tries the generic SMS view intent first; if starting it throws, KitKat and later fall back
     * to an smsto: URI, and below KitKat the failure is dropped.
     */
    private void sendSms(String number) {


        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The "address" extra fills in the recipient for apps that handle this MIME type.
            intent.putExtra("address", number);
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                // Uri.encode escapes characters such as '+' and spaces, e.g. "+1 555" becomes
                // "%2B1%20555".
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
                // The default SMS app is only pinned from Marshmallow up; on KitKat and Lollipop
                // the system chooses the handler.
                if (defaultSmsPackageName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    sendIntent.setPackage(defaultSmsPackageName);

                startActivity(sendIntent);
            }
        }

    }


    // Builds the option groups on a background thread; the task completes once they are ready
    Task<Void> loadOptions() {
        final com.google.android.gms.tasks.TaskCompletionSource<Void> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Clearing first means a repeated load does not duplicate groups.
                optionGroups.clear();

                // The SMS group is always added first, so it takes position 0 in the header row.
                CallLogGroup groupSms = new CallLogGroup();
                groupSms.setTimestamp(-1235L);
                groupSms.setSubtitle("Message");
                groupSms.setTitle("Sms");
                // This group's count field carries the SMS icon drawable id.
                groupSms.setCount(R.drawable.ic_sms_black_24dp);

                List<CallRecord> smsGroupChildren = new ArrayList<>();
                CallRecord sms = new CallRecord();
                // -12 is the marker the click handlers check to send an SMS; the summary below
                // holds the target number.
                sms.setTimestamp(-12L);
                sms.setName("x");
                sms.setNumber("Sms");
                sms.setAddress("Sms " + numberToSave);
                sms.setSummary(numberToSave);
                // The type holds a drawable id, so this record does not take the type -1 contact
                // branch.
                sms.setType(R.drawable.ic_sms_black_24dp);
                smsGroupChildren.add(sms);
                groupSms.setItems(smsGroupChildren);
                optionGroups.add(groupSms);

                // Groups from the contact lookup follow the SMS group; a null or empty result adds
                // nothing.
                if (contactName != null) {
                    List<CallLogGroup> contacts = com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.contacts.ContactLookup.findContactsByName(getApplicationContext(), contactName);
                    if (contacts != null && contacts.size() > 0)
                        optionGroups.addAll(contacts);
                }

                // Completes the task so the main-thread listener can pass optionGroups to the
                // adapter.
                taskSource.setResult(null);
            }
        });
        thread.start();

        return taskSource.getTask();
    }

}
