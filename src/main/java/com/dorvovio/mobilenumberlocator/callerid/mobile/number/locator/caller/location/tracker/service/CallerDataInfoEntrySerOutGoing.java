/*
 * Looks up a dialled number in local series, STD and ISD code tables, shows the result as a caller
 * card during the call, and records the call afterwards. A number arriving in onStartCommand is
 * filtered, queued in the static pendingNumbers list and passed to resolveNumberInfo. That method
 * sets the location and operator fields and has showToastByPreference draw either a draggable
 * overlay or a repeated Toast, both filled by bindToastView. A later "shuting" request hides the
 * card and, 500 ms on, runs checkCallLogs, which drains the queue, reads the system call log,
 * updates per-number totals and may open a follow-up prompt before stopping the service.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.RequestPersonInfo;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.RequestPersonInfoByDialCode;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.RequestPersonInfoListner;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.RippleBackground;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.StateCodeDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.KeyValue;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AnalyticsLogger;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.CarrierIcons;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ContactAppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.TimeFormatUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoCallDetails;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerSavePromptActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.SayWhyCalledActivity;

import java.util.ArrayList;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Implements RequestPersonInfoListner so that the remote name and photo lookups started in
 * bindToastView report back through requestCallback, which updates the card already on screen.
 */
@SuppressWarnings("deprecation")
public class CallerDataInfoEntrySerOutGoing extends Service implements RequestPersonInfoListner {

    /**
     * System call-log content URI, the same data the platform exposes as
     * CallLog.Calls.CONTENT_URI; checkCallLogs queries it once per queued number.
     */
    public static final Uri callLogUri = Uri.parse("content://call_log/calls");
    // The pending phone numbers list
    public static ArrayList<String> pendingNumbers = new ArrayList<String>();
    // The processed numbers list
    public static ArrayList<String> processedNumbers = new ArrayList<String>();
    // Number of the total active services in the memory
    public static int activeServiceCount;
    /**
     * Number under work: set from the intent, rewritten by resolveNumberInfo to its stripped local
     * form (e.g. "+919812345678" becomes "9812345678"), then reassigned to each queued number by
     * checkCallLogs; saveCallDetail updates the calldetail row that matches this field.
     */
    public String phoneNumber;
    /**
     * Copy of the "flag1" value in the "timer" preferences; bindToastView uses it to choose which
     * remote lookup to start and writes it false on the first run.
     */
    boolean firstRun;
    SharedPreferences timerPreferences;
    /**
     * Either "India" or "other", set in resolveNumberInfo from the number's prefix; it chooses
     * between the Indian series and STD lookup and the ISD lookup.
     */
    private String country;
    /**
     * Contact photo from the address book; when set, requestCallback leaves the picture alone.
     */
    private String photoUrl;
    /**
     * Contact name from the address book, or null for unknown numbers; null lets a remote name
     * replace the number shown on the card.
     */
    private String userName;
    /**
     * Label set by resolveNumberInfo, such as "Mobile", "Landline", "TeleMarketers" or "ISD CALL";
     * only "Landline" changes the card, which then shows a fixed phone icon.
     */
    private String numberType;
    // Static like pendingNumbers (so are predictiveName and the prompt flags): the call is logged
    // by whichever instance gets "shuting", which for an incoming call is not the one that resolved it
    private static String locationText;
    /**
     * Carrier name used to pick an icon through CarrierIcons and stored with the call-log row; the
     * ISD, telemarketer and unmatched branches use "World", "TeleMark" or "Unknown".
     */
    private static String operatorName;
    /**
     * Text for the operator line on the card, e.g. operator and telecom circle joined by " - ".
     */
    private String operatorInfo;
    /**
     * Upper-cased SIM country ISO code; it picks the default dial code and is sent with the
     * first-run remote lookup.
     */
    private String simCountryIso;
    /**
     * Photo URL received from the remote lookup when the address book had none.
     */
    private String resolvedPhotoUrl;

    /**
     * Series, STD and ISD code tables that resolveNumberInfo reads; opened on demand there and
     * closed in onDestroy.
     */
    private StateCodeDatabase dbHelper;
    /**
     * App call tables: calldetail holds per-number totals and callinfotable one row per call;
     * closed at the end of checkCallLogs.
     */
    private CallerDatabase callDatabase;
    /**
     * Set in showToastByPreference, so buildLayoutParams and bindToastView only read alignment and
     * colors after that call has run.
     */
    private AppPreferences settingsManager;

    /**
     * Alignment preference: "Top", "Center" or "Bottom"; for the classic Toast, any other value is
     * read as a percent of screen height.
     */
    private String toastPosition;
    /**
     * Built once by buildLayoutParams and reused, so drag offsets written into x and y persist
     * while the overlay is shown.
     */
    WindowManager.LayoutParams layoutParams;

    /**
     * Classic Toast; together with toastShowing it tells the shutdown path there is a timer and
     * Toast to cancel.
     */
    private Toast toast;
    private SharedPreferences preferences;

    /**
     * Filled from "activate_prompt_contact" and "activate_ycalled_prompt" in resolveNumberInfo;
     * checkCallLogs uses them to choose between the save prompt for unknown numbers and the reason
     * prompt for dialled contacts.
     */
    private static boolean promptContacts = true, promptYCalled = true;
    /**
     * Row for callinfotable, rebuilt by checkCallLogs for each queued number.
     */
    private ContentValues callValues;

    /**
     * Name line of the card; requestCallback writes a remote name here later, so bindToastView
     * must have found this view first.
     */
    private TextView callTypeView;
    private TextView dismissText;
    private ImageView photoView;
    /**
     * Name from the remote lookup, passed to the prompt activity under "pridictiveName"; reset to
     * null at the start of each resolveNumberInfo.
     */
    private static String predictiveName;
    /**
     * Card background from "toast_color_bg"; the value -11 makes bindToastView use the built-in
     * colors.
     */
    private int backgroundColor;

    private ImageView operatorImageView;
    private RippleBackground rippleBackground;

    /**
     * True while the classic Toast timer runs; cleared by the timer's onFinish or by the shutdown
     * request.
     */
    private boolean toastShowing = false;
    /**
     * Holds whichever timer started last: the 15-second overlay timer from createToastView or the
     * 7-second Toast timer from showToastWindow.
     */
    private CountDownTimer dismissTimer;
    /**
     * Overlay view cached by createToastView; null means the next call inflates a new one. The
     * classic Toast inflates its own local view instead.
     */
    private View toastView = null;

    /**
     * Ends up as the service itself after onStartCommand; the Glide callback uses it for resources
     * and showToastWindow for the window service.
     */
    public static Context appContext;

    /**
     * Window service the overlay was added to; the close button sets it to null, after which the
     * removal checks elsewhere skip.
     */
    private WindowManager windowManager;
    /**
     * Dial code such as "+91" for numbers without a leading "+", empty otherwise; sent with the
     * dial-code remote lookup.
     */
    private String countryCode;

    /**
     * Number as received, before resolveNumberInfo strips it; shown on the card and used to find
     * the previous call.
     */
    private String incomingNumber;

    /**
     * Created on the service's main thread, so checkCallLogs runs there; only message 2002, posted
     * by the shutdown path, is handled.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 2002:
                    checkCallLogs();
                    break;

            }

        }
    };


    /**
     * Returns the cached params when present. Otherwise it builds an overlay window that never
     * takes focus, lets touches outside it reach the windows below, and may show over the lock
     * screen and turn the screen on. Width fills the screen, height wraps the card, and
     * toastPosition picks top, center or bottom, with any other value centering it.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        if (layoutParams != null) {
            return layoutParams;
        }
        // The alignment is only refreshed when settingsManager exists, which is after
        // showToastByPreference has run; otherwise the earlier toastPosition is kept.
        if(settingsManager !=null) {
            toastPosition = settingsManager.getAlignment(positionKey());
        }
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT places the card above other apps' windows rather than inside an
        // activity.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		/* Few of the flags */
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        if(toastPosition.equals("Top")) {
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        else if(toastPosition.equals("Center")){
            layoutParams.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
        }
        else if(toastPosition.equals("Bottom")){
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        else {
            layoutParams.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = R.style.ToastAnimationCaller;
        return layoutParams;
    }

    /**
     * Returns the cached overlay view, or inflates and binds a new one. The close button and a
     * 15-second timer both remove it from the window, but only the close button also drops the
     * cached view and window manager. After that, a later showWindowToast inflates a fresh card.
     * Inflation errors are caught, and the return value may then be null.
     */
    private View createToastView() {
        if (toastView != null) {
            return toastView;
        }
        try {
            final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            toastView = inflater.inflate(R.layout.toastlayoutincoming, null);
            // touchListener lets the user drag the overlay; small motions below a 5-pixel
            // threshold are swallowed.
            toastView.setOnTouchListener(touchListener);
            LinearLayout closeButton = (LinearLayout) toastView.findViewById(R.id.closeimage_lay);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        rippleBackground.stopRippleAnimation();
                        // Clearing both references makes the timer and onDestroy skip removal, and
                        // the next createToastView call inflates a new card.
                        if (toastView != null && windowManager != null) {
                            windowManager.removeView(toastView);
                            toastView = null;
                            windowManager = null;
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            bindToastView(toastView);
            // onTick does nothing; the timer only removes the overlay 15 seconds after inflation.
            dismissTimer = new CountDownTimer(15000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        if (toastView != null && windowManager != null) {
                            windowManager.removeView(toastView);
                        }
                    } catch (Exception ex) {
                    }
                }
            }.start();

        } catch (Exception ex) {
            if (AppUtils.debugEnabled) {
                ex.printStackTrace();
            }
        }
        return toastView;
    }

    /**
     * Adds the overlay through the window service; if addView throws, the exception propagates to
     * the catch in showToastByPreference.
     */
    private void showWindowToast() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(createToastView(), buildLayoutParams());
    }

    /**
     * Starts false and becomes true on the first move event; from then on every touch is reported
     * as consumed.
     */
    boolean touchConsumed = false;

    /**
     * Drags the overlay by adding the finger's movement to the shared layout params and updating
     * the window.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {


        public boolean onTouch(View v, MotionEvent event) {
            // Shares the cached layout params, so the offsets added here stay for later updates
            // and later cards.
            WindowManager.LayoutParams screenParams = buildLayoutParams();
            // Measured from the last down or up point to the previous event's position, before
            // this event updates touchX and touchY.
            int deltaX = touchX - lastRawX;
            int deltaY = touchY - lastRawY;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();
                    lastRawX = touchX;
                    lastRawY = touchY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getRawX() - touchX;
                    int y = (int) event.getRawY() - touchY;
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();

                    // Example: down at (100,200), then a move to (103,202): the delta is (0,0), so
                    // nothing moves but touchX becomes 103. A move to (120,220) gives a delta of
                    // (3,2), still under 5, and is swallowed too. A move after that to (130,230)
                    // has a delta of (20,20) and shifts the window by (10,10).
                    if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5) {
                        touchConsumed = true;
                        break;
                    }

                    // Only single-finger drags move the window; multi-finger moves are consumed
                    // without effect.
                    if (event.getPointerCount() == 1) {
                        screenParams.x += x;
                        screenParams.y += y;
                        touchConsumed = true;
                        try {
                            windowManager.updateViewLayout(createToastView(), screenParams);

                        } catch (Exception ex) { }
                    } else {
                        touchConsumed = true;
                    }
                    break;

            }
            return touchConsumed;
        }

    };
    /**
     * Latest raw touch position and the position of the last down or up event, both in screen
     * pixels.
     */
    int touchX, touchY, lastRawX, lastRawY;

    /**
     * Maps a SIM country ISO code to a dial code using the CountryCodes array, whose entries are
     * split on "-" into code and ISO parts. Example: an entry "44-GB" with key "GB" returns "+44".
     * The comparison is case-sensitive after trimming. A null key or no match returns "+91".
     */
    public String getCountryCode(String key) {
        String countryCode = "+91";
        if (key != null) {
            String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);
            String[] result = null;
            for (int i = 0; i < countryCodes.length; i++) {
                result = countryCodes[i].split("-");
                String resultNew = result[1].trim();
                if (resultNew.equals(key.trim())) {
                    countryCode = "+" + result[0];
                    return countryCode;
                }
            }
        }
        return countryCode;
    }

    /** The preference that holds this popup's position. */
    protected String positionKey() {
        return "toastPositionout";
    }

    /** Whether this popup is switched on in the settings. */
    protected boolean popupEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("outgoing_call_preference", true);
    }

    /**
     * Two kinds of request arrive here: a "shuting" extra ends the card and schedules logging, and
     * any other intent carries a number to show. Errors are caught and printed only in debug
     * builds. START_NOT_STICKY keeps the system from recreating the service with a null intent
     * after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                // Extra name and value are compared exactly as written by the sender of the
                // shutdown request.
                String extraString = intent.getStringExtra("android.ardent.shuting");
                if (AppUtils.debugEnabled) {
                    Log.e(AppUtils.logTag, "Outgoing Service : " + extraString);
                }

                //Shutting Down from Outgoing Call Info
                if (extraString != null && extraString.equals("shuting")) {
                    try {
                        if (toastView != null && windowManager != null) {
                            windowManager.removeView(toastView);
                        }
                    } catch (Exception ex) {
                    }
                    if (AppUtils.debugEnabled) {
                        Log.e(AppUtils.logTag, "Outgoing Service is Called for ShutDown");
                    }
                    // The timer and Toast are only cancelled when the classic Toast path is still
                    // showing; an overlay's 15-second timer is left to run out.
                    if (dismissTimer != null && toastShowing) {
                        dismissTimer.cancel();
                        dismissTimer = null;
                        toastShowing = false;
                        toast.cancel();
                        toast = null;
                    }
                    // Logging waits 500 ms and then runs on messageHandler's thread, after this
                    // onStartCommand call has returned.
                    messageHandler.sendEmptyMessageDelayed(2002, 500);
                } else {

                    // A missing, unknown or network-locked SIM lowers the counter and calls
                    // stopSelf.
                    TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    int SIM_STATE = telManager.getSimState();
                    switch (SIM_STATE) {
                        case TelephonyManager.SIM_STATE_ABSENT:
                        case TelephonyManager.SIM_STATE_UNKNOWN:
                        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                            activeServiceCount--;
                            if (AppUtils.debugEnabled) {
                                Log.e(AppUtils.logTag, "OutGoing Service Stopped from SimState");
                            }
                            stopSelf();
                            break;
                    }
                    CarrierIcons.getInstance();
                    // Counts this start request. A value of 1 means no earlier request is
                    // outstanding, so both number lists are reset below; a negative value is reset
                    // to 1 with empty lists.
                    activeServiceCount++;
                    if (AppUtils.debugEnabled) {
                        Log.e(AppUtils.logTag, "Outgoing Service is Started onStartCommand ::" + activeServiceCount);
                    }
                    appContext = getApplicationContext();
                    // Both databases are created on every start request; the methods that query
                    // them open them on demand.
                    dbHelper = new StateCodeDatabase(appContext);
                    callDatabase = new CallerDatabase(appContext);
                    Bundle inputInfoBundle = intent.getExtras();
                    // From here on, appContext is the service itself; the application context
                    // fetched above was only used for the two databases.
                    appContext = CallerDataInfoEntrySerOutGoing.this;
                    if (activeServiceCount == 1) {
                        // One service is running, so it would be the first Service
                        if (pendingNumbers != null) {
                            pendingNumbers.clear();
                        }
                        if (processedNumbers != null) {
                            processedNumbers.clear();
                        }
                    } else if (activeServiceCount < 0) {
                        // Active services less than one, something probably went
                        // wrong set the counter to its normal state
                        if (pendingNumbers != null) {
                            pendingNumbers.clear();
                        }
                        if (processedNumbers != null) {
                            processedNumbers.clear();
                        }
                        activeServiceCount = 1;
                    }
                    if (inputInfoBundle != null) {
                        // Get the phone number.
                        phoneNumber = inputInfoBundle.getString("incoming_number");
                        if (phoneNumber == null) {
                            // Falls back to the platform's EXTRA_PHONE_NUMBER key when no
                            // "incoming_number" extra was sent.
                            phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
                        }
                        // Add the number to the pending numbers list for later
                        // processing by the call log function
                        if (phoneNumber != null) {
                            // Length filters: fewer than 9 characters, a "00" prefix, more than 13
                            // characters, or a "0" prefix with more than 12 all lower the counter
                            // and stop. "+919812345678" (13 characters) and "09812345678" (11)
                            // pass, while "00919812345678" is refused for its prefix.
                            if (phoneNumber.length() < 9) {
                                // Short Dailed Numbers
                                activeServiceCount--;
                                if (AppUtils.debugEnabled) {
                                    Log.e(AppUtils.logTag, "Service is Started onStartCommand < 9::" + activeServiceCount);
                                }
                                stopSelf();
                            } else if (phoneNumber.startsWith("00") || phoneNumber.length() > 13) {
                                activeServiceCount--;
                                if (AppUtils.debugEnabled) {
                                    Log.e(AppUtils.logTag, "Service is Started onStartCommand 00::" + activeServiceCount);
                                }
                                stopSelf();
                            } else if (phoneNumber.startsWith("0") && phoneNumber.length() > 12) {
                                activeServiceCount--;
                                if (AppUtils.debugEnabled) {
                                    Log.e(AppUtils.logTag, "Service is Started onStartCommand < 012::" + activeServiceCount);
                                }
                                stopSelf();
                            } else if (pendingNumbers != null && !pendingNumbers.contains(phoneNumber)) {
                                pendingNumbers.add(phoneNumber);

                                // incomingNumber keeps the unmodified number because
                                // resolveNumberInfo rewrites phoneNumber.
                                incomingNumber = phoneNumber;
                                resolveNumberInfo(phoneNumber);
                            }
                        }
                    }
                    // Logged for every non-shutdown request that reaches this line, whether or not
                    // a card was shown.
                    AnalyticsLogger.logContentSelection(appContext, "CallerInfo", "CallerInfo", "Outgoing", "InfoShown");
                }
            } catch (Exception ex) {
                if (AppUtils.debugEnabled) {
                    ex.printStackTrace();
                }
            }

        }
        // Not sticky service
        return START_NOT_STICKY;
    }

    /**
     * Loads the settings and chooses the card style. The overlay is used only when
     * "advanced_toast" is on and "classical_toast" is off; the classic Toast whenever
     * "classical_toast" is on. Nothing is shown when both are off, and with no stored values the
     * classic Toast is used.
     */
    private void showToastByPreference() {
        try {
            // Both must be set before a card is built, since bindToastView reads colors, alignment
            // and the logo switch from them.
            settingsManager = AppPreferences.getInstance(getApplicationContext());
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean useSystemToast = preferences.getBoolean("advanced_toast", false);
            boolean useClassicToast = preferences.getBoolean("classical_toast", true);
            if (useSystemToast && !useClassicToast) {
                showWindowToast();
            } else if (useClassicToast){
                inflateClassicToast();
            }
        } catch (Exception ex) {
            if (AppUtils.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Inflates and displays the classic toast
     */
    private void inflateClassicToast() {
        try {
            final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            // This inflation is separate from the overlay's cached toastView, so the two styles
            // never share a view.
            View toastView = inflater.inflate(R.layout.toastlayoutincoming, null);

            // Binding comes first because showToastWindow reads toastPosition, which bindToastView
            // refreshes from settings.
            bindToastView(toastView);
            showToastWindow(toastView);
        } catch (Exception ex) {
            if (AppUtils.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fills a card layout from the fields set by resolveNumberInfo, applies colors, and picks the
     * picture. It then starts the remote name lookup, whose answer later updates callTypeView and
     * photoView through requestCallback. Any error stops binding at that point and is printed only
     * in debug builds.
     */
    private void bindToastView(View toastView) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Upper-cased before it is matched against the CountryCodes entries, which compare
                // case-sensitively.
                simCountryIso = telephonyManager.getSimCountryIso().toUpperCase();
            }
            // A number already in "+" form needs no dial code; otherwise the SIM country decides
            // it, with "+91" when nothing matches.
            if (!incomingNumber.startsWith("+")) {
                countryCode = getCountryCode(simCountryIso);
            } else {
                countryCode = "";
            }
            timerPreferences = getApplicationContext().getSharedPreferences("timer", Context.MODE_PRIVATE);
            Boolean showOperatorImg = false;
            if (preferences != null) {
                showOperatorImg = preferences.getBoolean("display_operatorlogo", true);
            }
            if (settingsManager != null) {
                backgroundColor = settingsManager.getIntOrDefault("toast_color_bg");
                toastPosition = settingsManager.getAlignment(positionKey());
            }
            RelativeLayout toastlayout = (RelativeLayout) toastView.findViewById(R.id.customtoastmessageincoming);
            TextView message = (TextView) toastView.findViewById(R.id.customToastText);
            callTypeView = (TextView) toastView.findViewById(R.id.callType);
            dismissText = (TextView) toastView.findViewById(R.id.dismissincall);
            dismissText.setVisibility(View.INVISIBLE);
            TextView lastCallInfo = (TextView) toastView.findViewById(R.id.lastcallinfo);
            rippleBackground = (RippleBackground) toastView.findViewById(R.id.ripple_content);
            // The overlay's close button stops this animation.
            rippleBackground.startRippleAnimation();
            // For Asynchronous Call
            photoView = (ImageView) toastView.findViewById(R.id.customToastImage);
            operatorImageView = (ImageView) toastView.findViewById(R.id.operator_imageview);

            ImageView creditsButton = (ImageView) toastView.findViewById(R.id.credits_by);
            TextView phoneText = (TextView) toastView.findViewById(R.id.caller_number);
            phoneText.setText(incomingNumber);
            TextView operatorText = (TextView) toastView.findViewById(R.id.caller_operator);
            operatorText.setText(operatorInfo);
            // A stored background other than -11 is used with text color 1 selecting the dark-text
            // pair and anything else the light pair. The -11 branch applies the built-in dblue
            // background and dark text and stores both, so later cards read the stored color.
            if (backgroundColor != -11) {
                toastlayout.setBackgroundColor(backgroundColor);
                int textColor, secondaryTextColor;
                if (settingsManager.getInt("toast_text_color") == 1) {
                    textColor = getApplicationContext().getResources().getColor(R.color.primary_text_dark);
                    secondaryTextColor = getApplicationContext().getResources().getColor(R.color.secondary_text_dark);
                } else {
                    textColor = getApplicationContext().getResources().getColor(R.color.primary_text_light);
                    secondaryTextColor = getApplicationContext().getResources().getColor(R.color.secondary_text_light);
                }
                callTypeView.setTextColor(textColor);
                message.setTextColor(secondaryTextColor);
                dismissText.setTextColor(secondaryTextColor);
            } else {
                int defaultColor = getApplicationContext().getResources().getColor(R.color.dblue);
                toastlayout.setBackgroundColor(defaultColor);
                int textColor = getApplicationContext().getResources().getColor(R.color.primary_text_dark);
                int secondaryTextColor = getApplicationContext().getResources().getColor(R.color.secondary_text_dark);
                callTypeView.setTextColor(textColor);
                message.setTextColor(secondaryTextColor);
                dismissText.setTextColor(secondaryTextColor);
                settingsManager.setInt("toast_color_bg", defaultColor);
                settingsManager.setInt("toast_text_color", 1);
            }


            //CONTACT PHOTO
            if (numberType.equals("Landline")) {
                photoView.setVisibility(View.VISIBLE);
                operatorImageView.setVisibility(View.GONE);
                photoView.setImageResource(R.drawable.phone_icon_land);
            } else if (photoUrl != null) {
                Glide.with(getApplicationContext()).load(photoUrl).asBitmap().placeholder(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_person_black_24dp)).centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(photoView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        try {
                            android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            photoView.setVisibility(View.VISIBLE);
                            operatorImageView.setVisibility(View.GONE);
                            photoView.setImageDrawable(circularBitmapDrawable);
                        } catch (Exception e) {
                            // If making the round drawable fails, the carrier icon is shown
                            // instead, regardless of the logo setting.
                            if (operatorName != null) {
                                int value = CarrierIcons.getIconResource(operatorName);
                                if (value != -1) {
                                    operatorImageView.setImageResource(value);
                                    photoView.setVisibility(View.GONE);
                                    operatorImageView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            } else if (operatorName != null && showOperatorImg) {
                int iconResource = CarrierIcons.getIconResource(operatorName);
                if (iconResource != -1) {
                    operatorImageView.setImageResource(iconResource);
                    photoView.setVisibility(View.GONE);
                    operatorImageView.setVisibility(View.VISIBLE);
                }
            }
            if (AppUtils.debugEnabled) {
                Log.e(AppUtils.logTag, "User Name = " + userName);
            }
            // Unknown numbers show the raw number until requestCallback supplies a name.
            String displayName = userName == null ? incomingNumber : userName;
            callTypeView.setText(displayName);
            // Only the first card ever bound uses the SIM-country lookup; the flag is written
            // false at once, so every later card uses the dial-code lookup. Both lookups report to
            // this service through requestCallback.
            firstRun = timerPreferences.getBoolean("flag1", true);
            if (firstRun == true) { // execute the code first time user open app
                timerPreferences.edit().putBoolean("flag1", false).apply();
                RequestPersonInfo requestPersonInfo = new RequestPersonInfo(CallerDataInfoEntrySerOutGoing.this, simCountryIso, incomingNumber, this);
                requestPersonInfo.stringRequestInfo();
            } else {    // execute the alternate code
                RequestPersonInfoByDialCode requestPersonInfo = new RequestPersonInfoByDialCode(CallerDataInfoEntrySerOutGoing.this, countryCode, incomingNumber, this);
                requestPersonInfo.stringRequestInfo();
            }
            // Read before this call is recorded, so it shows the previous call to the number
            // relative to now, e.g. "Last call 2 days ago"; with no earlier call the line is
            // hidden.
            String lastCallTime = getLastCallTime();
            if (lastCallTime != null) {
                lastCallInfo.setText("Last call " + lastCallTime);
            } else {
                lastCallInfo.setVisibility(View.GONE);
            }

            // locationText is set by resolveNumberInfo just before the card is drawn.
            message.setText(locationText);
        } catch (Exception ex) {
            if (AppUtils.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void requestCallback(String name, String photoUrl) {
        if (name != null) {
            if (userName == null) {
                predictiveName = name;
                callTypeView.setText(name);
            }
        }
        if (photoUrl != null) {
            if (CallerDataInfoEntrySerOutGoing.this.photoUrl == null) {
                operatorImageView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                // Clearing both the resource and the drawable removes a landline icon or
                // placeholder before the remote image loads.
                photoView.setImageResource(0);
                photoView.setImageDrawable(null);
                resolvedPhotoUrl = photoUrl;
                Glide.with(CallerDataInfoEntrySerOutGoing.this).load(photoUrl).into(photoView);
            }
        }
    }

    /**
     * Display the prepared toast
     *
     * @param toastView
     */
    private void showToastWindow(View toastView) {
        try {
            toast = new Toast(getApplicationContext());
            if (toast != null) {
                toast.setDuration(Toast.LENGTH_LONG);
                if(toastPosition.equals("Top")){
                    toast.setGravity(Gravity.TOP |Gravity.FILL_HORIZONTAL, 0, 0);
                }
                else if(toastPosition.equals("Center")){
                    toast.setGravity(Gravity.CENTER | Gravity.FILL_HORIZONTAL, 0, 0);
                }
                else if(toastPosition.equals("Bottom")){
                    toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                }
                else{
                    try {
                        // A numeric position is a percent of screen height measured from the top;
                        // a value that is not a number falls back to the top edge.
                        int toastLocPercent = Integer.parseInt(toastPosition);
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        int height = 0;
                        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                        if (wm != null && displaymetrics != null) {
                            wm.getDefaultDisplay().getMetrics(displaymetrics);
                            height = displaymetrics.heightPixels;
                        }
                        // Integer arithmetic truncates: 33 percent of a 1920-pixel display gives
                        // 63360 / 100 = 633 pixels.
                        int position = (toastLocPercent * height) / 100;
                        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, position);
                    }catch(Exception ex){
                        toast.setGravity(Gravity.TOP |Gravity.FILL_HORIZONTAL, 0, 0);
                    }
                }

                // The close button is hidden because a Toast does not take touches.
                LinearLayout closeButton = (LinearLayout) toastView.findViewById(R.id.closeimage_lay);
                closeButton.setVisibility(View.GONE);
                toast.setView(toastView);
                toastShowing = true;
                // A Toast shows only for its fixed duration, so the timer shows it again on each
                // one-second tick for 7 seconds and then cancels it.
                dismissTimer = new CountDownTimer(7000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        if (toast != null) {
                            toast.show();
                        }
                    }

                    public void onFinish() {
                        if (toast != null) {
                            toast.cancel();
                            toastShowing = false;
                        }
                    }
                }.start();
            }

        } catch (Exception ex) {
            if (AppUtils.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads CLASTCALL, stored as epoch milliseconds in text, from the calldetail row for
     * incomingNumber and formats it relative to now with PrettyTime. Returns null when there is no
     * row, when the value is null, or when the query or parse fails.
     */
    private String getLastCallTime() {
        String tempDate = null;
        long milliSecond;
        try {
            if (!dbHelper.isOpened()) {
                dbHelper.getWritableDb();
            }
            if (!callDatabase.isOpened()) {
                callDatabase.getWritableDb();
            }
            Cursor callDetailCursor = callDatabase.queryCallDetail("NUMBER = ?", incomingNumber);
            if (callDetailCursor != null && callDetailCursor.getCount() != 0) {
                if (callDetailCursor.moveToFirst()) {
                    tempDate = callDetailCursor.getString(callDetailCursor.getColumnIndexOrThrow("CLASTCALL"));
                    if (tempDate != null) {
                        PrettyTime prettyTime = new PrettyTime();
                        milliSecond = Long.parseLong(tempDate);
                        Date date = new Date(milliSecond);
                        tempDate = prettyTime.format(date);
                    }
                }
                return tempDate;
            }
        } catch (Exception ex) {
            if (AppUtils.debugEnabled) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Works out the location and operator for a number and shows the card. Contact data is read
     * first, and the lookup runs for numbers not in contacts, or for contacts too when
     * "activate_for_preference" is on. Indian numbers are matched on their first four digits in
     * msccodes for mobiles, then in the STD table for landlines; numbers starting with 140 use six
     * digits. Numbers with "+" or "00" go to the ISD table.
     */
    private void resolveNumberInfo(String number) {
        try {
            // Get the Database Helper
            if (!dbHelper.isOpened()) {
                dbHelper.getWritableDb();
            }
            if (!callDatabase.isOpened()) {
                callDatabase.getWritableDb();
            }
            Cursor seriesCursor;
            Cursor twoDigitStdCursor;
            Cursor threeDigitStdCursor;
            Cursor fourDigitStdCursor;
            String series = null, city = null, state = null, district = null;
            String telecomCircle = null, operator = null, gsmCdma = null, capital = null, countryName = null;
            char operatorDigit = ' ';
            Boolean outgoingCallsEnabled = false, applyForContacts = false;
            // Clears the static results of any earlier number, so a failed lookup neither shows
            // nor logs old data.
            locationText = operatorName = predictiveName = null;

            KeyValue info = ContactAppUtils.getContactInfo(this, phoneNumber);
            if (info != null) {
                userName = info.getKey();
                photoUrl = info.getValue();
            }

            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (preferences != null) {
                outgoingCallsEnabled = popupEnabled(preferences);
                applyForContacts = preferences.getBoolean("activate_for_preference", true);
                promptContacts = preferences.getBoolean("activate_prompt_contact", true);
                promptYCalled = preferences.getBoolean("activate_ycalled_prompt", true);
            }
            // When the popup is off nothing is shown, and the static location fields stay null for
            // the later log row.
            if (!outgoingCallsEnabled) {
                // Outgoing Call is not enabled
                return;
            }

            if (applyForContacts || userName == null) {

                // Get the phone number
                if (phoneNumber != null) {
                    // Examples: "+919812345678" becomes "9812345678" with country India, and
                    // "09812345678" loses its leading zero the same way. "+447912345678" is
                    // unchanged with country other; the pattern removes only leading zeros, and
                    // "(?!$)" keeps a lone "0".
                    if (phoneNumber.startsWith("+91")) {
                        country = "India";
                        phoneNumber = phoneNumber.substring(3);
                    } else if (phoneNumber.startsWith("+") || phoneNumber.startsWith("00")) {
                        // International Call
                        country = "other";
                        phoneNumber = phoneNumber.trim();
                        phoneNumber = phoneNumber.replaceFirst("^0+(?!$)", "");
                    } else {
                        country = "India";
                        phoneNumber = phoneNumber.trim();
                        phoneNumber = phoneNumber.replaceFirst("^0+(?!$)", "");
                    }
                }

                // Queries the database for a record from the msccodes which
                // contains the first four digits of the number
                if (phoneNumber != null && country.equals("India") && phoneNumber.length() > 4) {
                    // The first four digits with leading zeros removed, e.g. "9812" for
                    // "9812345678".
                    series = phoneNumber.substring(0, 4).trim();
                    series = series.replaceFirst("^0+(?!$)", "");
                    // Numbers starting with 140 skip these lookups and go to the six-digit series
                    // lookup below.
                    if (!phoneNumber.startsWith("140")) {
                        // All four lookups run up front. The STD lookups use the 2-, 3- and
                        // 4-digit prefixes of series, e.g. "98", "981" and "9812", and are only
                        // read when the mobile series has no match.
                        seriesCursor = dbHelper.queryWithArg("msccodes", "series = ? ", series);
                        twoDigitStdCursor = dbHelper.queryWithArg("stdcode", "code = ? ", series.substring(0, 2));
                        threeDigitStdCursor = dbHelper.queryWithArg("stdcode", "code = ? ", series.substring(0, 3));
                        fourDigitStdCursor = dbHelper.queryWithArg("stdcode", "code = ? ", series);

                        if (seriesCursor != null && seriesCursor.moveToFirst()) {
                            // Part of telecom circle
                            telecomCircle = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                            // Mobile Operator
                            operator = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("operators"));
                            // the type of operator is CDMA / GSM
                            gsmCdma = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("gsmcdma"));

                            // More than one row for four digits means the series is shared, so the
                            // first five digits, e.g. "98123", pick the row; if that finds
                            // nothing, the four-digit values stay.
                            if (seriesCursor.getCount() > 1 && phoneNumber != null && phoneNumber.length() > 4) {
                                seriesCursor = dbHelper.queryWithArg("msccodes", "series = ? ", phoneNumber.substring(0, 5));
                                if (seriesCursor != null && seriesCursor.moveToFirst()) {
                                    // Part of telecom circle
                                    telecomCircle = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                                    // Mobile Operator
                                    operator = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("operators"));
                                    // the type of operator is CDMA / GSM
                                    gsmCdma = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("gsmcdma"));
                                }
                            }

                            numberType = "Mobile";
                            operatorName = operator;
                            locationText = telecomCircle;
                            operatorInfo = operator + " - " + telecomCircle;
                            // Show the Toast
                            showToastByPreference();
                        } else {
                            // Landline
                            if (twoDigitStdCursor != null && twoDigitStdCursor.moveToFirst()) {
                                city = twoDigitStdCursor.getString(twoDigitStdCursor.getColumnIndexOrThrow("city"));
                                operatorDigit = phoneNumber.charAt(2);
                                district = twoDigitStdCursor.getString(twoDigitStdCursor.getColumnIndexOrThrow("district"));
                                state = twoDigitStdCursor.getString(twoDigitStdCursor.getColumnIndexOrThrow("state"));
                            }
                            if (threeDigitStdCursor != null && threeDigitStdCursor.moveToFirst()) {
                                city = threeDigitStdCursor.getString(threeDigitStdCursor.getColumnIndexOrThrow("city"));
                                operatorDigit = phoneNumber.charAt(3);
                                district = threeDigitStdCursor.getString(threeDigitStdCursor.getColumnIndexOrThrow("district"));
                                state = threeDigitStdCursor.getString(threeDigitStdCursor.getColumnIndexOrThrow("state"));
                            }

                            if (fourDigitStdCursor != null && fourDigitStdCursor.moveToFirst()) {
                                city = fourDigitStdCursor.getString(fourDigitStdCursor.getColumnIndexOrThrow("city"));
                                operatorDigit = phoneNumber.charAt(4);
                                district = fourDigitStdCursor.getString(fourDigitStdCursor.getColumnIndexOrThrow("district"));
                                state = fourDigitStdCursor.getString(fourDigitStdCursor.getColumnIndexOrThrow("state"));
                            }

                            // With no STD match, city stays null and the card labels the number
                            // Unknown.
                            if (city != null) {
                                numberType = "Landline";
                                locationText = city + ", " + state;
                                operatorName = getOperatorByDigit(operatorDigit);
                                operatorInfo = getOperatorByDigit(operatorDigit) + " - " + city + ", " + state;
                            } else {
                                numberType = "Unknown";
                                operatorName = "Unknown";
                                locationText = "Unknown";
                                operatorInfo = "Unidentified Caller";
                            }
                            showToastByPreference();
                        }
                        if (seriesCursor != null) {
                            seriesCursor.close();
                        }

                        if (twoDigitStdCursor != null) {
                            twoDigitStdCursor.close();
                        }
                        if (threeDigitStdCursor != null) {
                            threeDigitStdCursor.close();
                        }
                        if (fourDigitStdCursor != null) {
                            fourDigitStdCursor.close();
                        }
                    } else if (phoneNumber.length() > 5) {   // TeleMarketers
                        // Six-digit series for 140 numbers, e.g. "140123"; when nothing matches,
                        // no card is shown.
                        Cursor cursorTele = dbHelper.queryWithArg("msccodes", "series = ? ", phoneNumber.substring(0, 6));
                        if (cursorTele != null && cursorTele.moveToFirst()) {
                            // Part of telecom circle
                            String telemarketersCircle = cursorTele.getString(cursorTele.getColumnIndexOrThrow("telecomcircle"));
                            // Mobile Operator
                            cursorTele.getString(cursorTele.getColumnIndexOrThrow("operators"));
                            // the type of operator is CDMA / GSM
                            gsmCdma = cursorTele.getString(cursorTele.getColumnIndexOrThrow("gsmcdma"));
                            numberType = "TeleMarketers";
                            operatorName = "TeleMark";
                            locationText = telemarketersCircle;
                            operatorInfo = numberType + " - " + telemarketersCircle;
                            // Show the Toast
                            showToastByPreference();
                            cursorTele.close();
                        }
                    }
                } else if (phoneNumber != null && phoneNumber.length() > 5) {
                    // Only "other" numbers longer than five characters reach here. "+1" numbers
                    // are looked up in msccodes by the three digits after the 1; all others go to
                    // isdcode by their 2-, 3- and 4-digit country prefixes.
                    if (country.endsWith("other")) {
                        // International Call
                        String first4Digits = phoneNumber.substring(1, 5);
                        // North America (USA/Canada)
                        if (first4Digits.startsWith("1")) {
                            // For "+12125551234" this is "212"; a miss leaves locationText and
                            // operatorName null, but the card is still shown below.
                            String searchString = phoneNumber.substring(2, 5);
                            Cursor cursorNorthAmerica = dbHelper.queryWithArg("msccodes", "series = ? ", searchString);
                            if (cursorNorthAmerica != null && cursorNorthAmerica.moveToFirst()) {
                                telecomCircle = cursorNorthAmerica.getString(cursorNorthAmerica.getColumnIndexOrThrow("telecomcircle"));
                                operator = cursorNorthAmerica.getString(cursorNorthAmerica.getColumnIndexOrThrow("operators"));
                                numberType = "ISD CALL";
                                operatorName = "World";
                                locationText = telecomCircle + ", USA";
                                operatorInfo = telecomCircle + "\n" + operator + ", USA";
                            }
                            if (cursorNorthAmerica != null) {
                                cursorNorthAmerica.close();
                            }
                        } else {
                            // As with the STD lookup, the longest matching ISD prefix wins: for
                            // "4479", the codes "44", "447" and "4479" are tried in that order.
                            Cursor twoDigitIsdCursor = dbHelper.queryWithArg("isdcode", "isdcode = ? ", first4Digits.substring(0, 2));
                            Cursor threeDigitIsdCursor = dbHelper.queryWithArg("isdcode", "isdcode = ? ", first4Digits.substring(0, 3));
                            Cursor fourDigitIsdCursor = dbHelper.queryWithArg("isdcode", "isdcode = ? ", first4Digits);

                            if (twoDigitIsdCursor != null && twoDigitIsdCursor.moveToFirst()) {
                                countryName = twoDigitIsdCursor.getString(twoDigitIsdCursor.getColumnIndexOrThrow("country"));
                                capital = twoDigitIsdCursor.getString(twoDigitIsdCursor.getColumnIndexOrThrow("capital"));
                            }
                            if (threeDigitIsdCursor != null && threeDigitIsdCursor.moveToFirst()) {
                                countryName = threeDigitIsdCursor.getString(threeDigitIsdCursor.getColumnIndexOrThrow("country"));
                                capital = threeDigitIsdCursor.getString(threeDigitIsdCursor.getColumnIndexOrThrow("capital"));
                            }

                            if (fourDigitIsdCursor != null && fourDigitIsdCursor.moveToFirst()) {
                                countryName = fourDigitIsdCursor.getString(fourDigitIsdCursor.getColumnIndexOrThrow("country"));
                                capital = fourDigitIsdCursor.getString(fourDigitIsdCursor.getColumnIndexOrThrow("capital"));
                            }

                            if (countryName != null) {
                                numberType = "ISD CALL";
                                locationText = capital + ", " + countryName;
                                operatorName = "World";
                                operatorInfo = capital + " - " + countryName;

                            } else {
                                numberType = "UnKnown";
                                locationText = "Unknown";
                                operatorName = "Unknown";
                                operatorInfo = "Unidentified Caller";
                            }
                            if (twoDigitIsdCursor != null) {
                                twoDigitIsdCursor.close();
                            }
                            if (threeDigitIsdCursor != null) {
                                threeDigitIsdCursor.close();
                            }
                            if (fourDigitIsdCursor != null) {
                                fourDigitIsdCursor.close();
                            }
                        }
                        // Show the Toast
                        showToastByPreference();
                    }
                }
            }
        } catch (Exception exception) {
            if (AppUtils.debugEnabled) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (toastView != null && windowManager != null) {
                windowManager.removeView(toastView);
            }
        } catch (Exception ex) {
        }
        if (dbHelper != null && dbHelper.isOpened()) {
            dbHelper.close();
        }
        if (toast != null) {
            if (dismissTimer != null) {
                dismissTimer.cancel();
            }
            toast.cancel();
            toast = null;
            dismissTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not Required
        return null;
    }

    /**
     * Runs 500 ms after the shutdown request. Each queued number is taken from the end of
     * pendingNumbers, its newest call-log row is read, calldetail is updated through
     * saveCallDetail, a call notification is posted, and one callinfotable row is stored.
     * Afterwards the call database is closed, the counter is reset to 0 and the service stops.
     */
    public void checkCallLogs() {
        activeServiceCount--;
        Cursor cursor = null;
        final Uri uri = callLogUri;
        if (AppUtils.debugEnabled) {
            Log.e(AppUtils.logTag, "checkCallLogs is Called Outside");
        }
        if (AppUtils.debugEnabled) {
            Log.e(AppUtils.logTag, "checkCallLogs is Called");
        }
        if (callDatabase == null) {
            callDatabase = new CallerDatabase(getApplicationContext());
        }
        if (!callDatabase.isOpened()) {
            callDatabase.getWritableDb();
        }
        // Walking backwards lets remove(i) run without shifting the entries still to be visited;
        // numbers with no call-log row are dropped without a record.
        for (int i = pendingNumbers.size() - 1; i >= 0; i--) {

            phoneNumber = pendingNumbers.get(i);
            pendingNumbers.remove(i);
            // Sorted newest first, so moveToFirst below reads the most recent call to the number.
            cursor = getContentResolver().query(uri, null, CallLog.Calls.NUMBER + " = ?", new String[]{phoneNumber}, "date DESC");
            if (cursor == null) {
                if (AppUtils.debugEnabled) {
                    Log.e(AppUtils.logTag, "mCursorCall.getCount() is Zero");
                }
                continue;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                continue;
            }
            cursor.moveToFirst();
            // Values come back as text: duration in seconds, date in epoch milliseconds, and type
            // as the CallLog.Calls code ("1" incoming, "2" outgoing, "3" missed); the date is
            // stored in the PLACENAME column.
            String duration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));
            String date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
            String type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
            String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
            callValues = new ContentValues();
            callValues.put("TIME", duration);
            callValues.put("CALLTYPE", type);
            callValues.put("PLACENAME", date);
            callValues.put("log_association", id);
            String contactName = null, photo = null;
            KeyValue info = ContactAppUtils.getContactInfo(this, phoneNumber);
            if (info != null) {
                contactName = info.getKey();
                photo = info.getValue();
            }
            // The totals are saved before the prompt check, so they are updated even when a prompt
            // opens.
            saveCallDetail(duration, date, type, phoneNumber, contactName, photo);
            // locationText and operatorName are the static values from the lookup during the call;
            // with several queued numbers, they belong to the last number resolved.
            CallerInfoCallDetails.notifyCall(this, phoneNumber, contactName, type, operatorName, locationText);

            callValues.put("NAME", contactName);
            callValues.put("NUMBER", phoneNumber);
            callValues.put("log_photo", photo);
            callValues.put("log_loc", locationText);
            callValues.put("log_operator", operatorName);
            // A duration that cannot be parsed counts as 0, which still passes the ">= 0" test
            // below.
            long durationInt = 0;
            try {
                durationInt = Long.parseLong(duration);
            } catch (Exception ex) {
            }

            try {
                // Unknown numbers with promptContacts on open CallerSavePromptActivity; contacts
                // with promptYCalled on open SayWhyCalledActivity, but only after an outgoing call
                // (type "2"). Example: a 75-second outgoing call to an unknown number sends
                // callDur formatted from 75 and callType "outgoing".
                if ((contactName == null && promptContacts || contactName != null && promptYCalled && "2".equals(type)) && durationInt >= 0) {
                    String callDur = TimeFormatUtils.formatDuration((int) durationInt);
                    Intent promptIntent = new Intent(this, contactName == null ? CallerSavePromptActivity.class : SayWhyCalledActivity.class);
                    if(AppUtils.debugEnabled){
                        Log.e(AppUtils.logTag, "Show the Save Propmt to the User");
                    }
                    // NEW_TASK is needed to start an activity from a service; CLEAR_TASK and
                    // EXCLUDE_FROM_RECENTS open the prompt in a fresh task that stays out of the
                    // recents list.
                    promptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        promptIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    promptIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    promptIntent.putExtra("numberToSave", phoneNumber);
                    promptIntent.putExtra("callDur", callDur);
                    // Every type other than "1" is reported as outgoing, missed calls included.
                    promptIntent.putExtra("callType", "1".equals(type) ? "incoming" : "outgoing");
                    promptIntent.putExtra("conName", contactName);
                    promptIntent.putExtra("callLoc", locationText);
                    if (predictiveName != null) {
                        promptIntent.putExtra("pridictiveName", predictiveName);
                    }
                    if (resolvedPhotoUrl != null) {
                        promptIntent.putExtra("callOp", operatorName);
                    } else {
                        promptIntent.putExtra("callOp", operatorName);
                    }
                    startActivity(promptIntent);
                    // The prompt path stores its row and moves on, so each number gets one insert
                    // either way.
                    callDatabase.insertRow("callinfotable", callValues);
                    cursor.close();
                    continue;
                }

            } catch (Exception ex) {
                // A failure while preparing the prompt ends the whole pass; numbers not yet
                // reached stay in pendingNumbers.
                if (callDatabase != null && callDatabase.isOpened()) {
                    callDatabase.close();
                }
                activeServiceCount = 0;
                stopSelf();
                return;
            }
            callDatabase.insertRow("callinfotable", callValues);
            cursor.close();

        }
        if (callDatabase != null && callDatabase.isOpened()) {
            callDatabase.close();
        }
        // Resetting to 0 rather than decrementing marks every start request as finished once the
        // queue has been drained.
        activeServiceCount = 0;
        stopSelf();
    }

    /**
     * Saves the just ended call detail in the calldetail table
     *
     * @param duration
     * @param date
     * @param type
     */
    private void saveCallDetail(String duration, String date, String type, String phoneNumber, String contactName, String photo) {
        // Adds one call to the calldetail totals for the number, or creates the row. Example: a
        // row with CDAILNO 3 and COUTMINS "120", plus a 45-second outgoing call, becomes CDAILNO 4
        // and COUTMINS "165". CMAXCALL becomes "45" only if the stored value was below 45.
        try {
            long dateMilSec;
            // Returns without saving when no call database has been set up.
            if (callDatabase == null)
                return;
            if (!callDatabase.isOpened()) {
                callDatabase.getWritableDb();
            }
            ContentValues values = new ContentValues();
            values.put("NUMBER", phoneNumber);
            Cursor c = callDatabase.queryWithArg("calldetail", "NUMBER = ? ", phoneNumber);
            values.put("NAME", contactName);

            long durationInt = 0;
            try {
                durationInt = Long.parseLong(duration);
            } catch (Exception ex) {
            }
            int missedCallsNo = 0, incomingCallsNo = 0, dialedCallsNo = 0;
            long inComingCallTime = 0, outGoingCallTime = 0;
            // Types "3" and "4" both count as missed, and only incoming and outgoing calls add to
            // the minute totals; any other type changes only the date, longest-call and photo
            // columns.
            if (type != null) {
                if (type.equals("3") || type.equals("4")) {       //Missed Call
                    missedCallsNo = 1;
                } else if (type.equals("2")) {
                    dialedCallsNo = 1;
                    outGoingCallTime = durationInt;
                } else if (type.equals("1")) {  // Incoming Call
                    incomingCallsNo = 1;
                    inComingCallTime = durationInt;
                }
            }

            // A non-empty result updates the existing row from its first record; an empty or null
            // cursor creates a new row.
            if (c != null && c.getCount() != 0) {
                if (c.moveToFirst()) {
                    // Shared by the lookups below; a failed parse leaves 0
                    long storedValue = 0;
                    if (missedCallsNo != 0) {
                        int missedNo;
                        missedNo = c.getInt(c.getColumnIndexOrThrow("CMISSNO"));
                        missedNo += missedCallsNo;
                        values.put("CMISSNO", missedNo);
                    }
                    if (dialedCallsNo != 0) {
                        int outGoingCallsNo;
                        outGoingCallsNo = c.getInt(c.getColumnIndexOrThrow("CDAILNO"));
                        outGoingCallsNo += dialedCallsNo;
                        try {
                            String tempD;
                            tempD = c.getString(c.getColumnIndexOrThrow("COUTMINS"));
                            storedValue = Long.parseLong(tempD);

                        } catch (Exception ex) {
                        }
                        outGoingCallTime += storedValue;
                        values.put("CDAILNO", outGoingCallsNo);
                        values.put("COUTMINS", "" + outGoingCallTime);
                    }
                    if (incomingCallsNo != 0) {
                        int inComingCallsNo;
                        inComingCallsNo = c.getInt(c.getColumnIndexOrThrow("CRECVNO"));
                        inComingCallsNo += incomingCallsNo;
                        try {
                            String tempD;
                            tempD = c.getString(c.getColumnIndexOrThrow("CINMINS"));
                            storedValue = Long.parseLong(tempD);

                        } catch (Exception ex) {
                        }
                        inComingCallTime += storedValue;
                        values.put("CRECVNO", inComingCallsNo);
                        values.put("CINMINS", "" + inComingCallTime);
                    }
                    storedValue = 0;
                    try {
                        String tempD;
                        tempD = c.getString(c.getColumnIndexOrThrow("CMAXCALL"));
                        storedValue = Long.parseLong(tempD);

                    } catch (Exception ex) {
                    }
                    // CMAXCALL keeps the longest single duration; a missing or non-numeric stored
                    // value reads as 0.
                    if (durationInt > storedValue) {
                        values.put("CMAXCALL", "" + durationInt);
                    }
                    // CISTCALL keeps the earliest call date and CLASTCALL the latest, both as
                    // epoch milliseconds in text; if either date fails to parse, the outer catch
                    // drops the whole update.
                    String tempCallT = c.getString(c.getColumnIndexOrThrow("CISTCALL"));
                    dateMilSec = Long.parseLong(date);
                    if (dateMilSec < Long.parseLong(tempCallT)) {
                        values.put("CISTCALL", dateMilSec + "");
                    }
                    values.put("CLASTCALL", dateMilSec + "");
                    String photoTemp = c.getString(c.getColumnIndexOrThrow("recents_photo"));
                    // An existing photo is never replaced; a new one only fills an empty column.
                    if (photoTemp == null && photo != null) {
                        values.put("recents_photo", photo);
                    }
                    // Matches on the phoneNumber field, which checkCallLogs sets to the same value
                    // it passes in as the parameter.
                    callDatabase.updateRows("calldetail", "NUMBER = ? ", values, this.phoneNumber);
                }
            } else {
                // New row: the counters are 0 or 1 for this call, the duration goes to the
                // matching minute column and to CMAXCALL, the call date is both first and last
                // call, and the SMS counters start at 0.
                values.put("CMISSNO", missedCallsNo);
                values.put("CRECVNO", incomingCallsNo);
                values.put("CDAILNO", dialedCallsNo);
                values.put("CINMINS", "" + inComingCallTime);
                values.put("COUTMINS", "" + outGoingCallTime);
                values.put("SMSREC", 0);
                values.put("SMSSEN", 0);
                values.put("CLASTCALL", date);
                values.put("CMAXCALL", duration);
                values.put("CISTCALL", date);
                values.put("recents_photo", photo);
                callDatabase.insertRow("calldetail", values);
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception ex) {
            if (AppUtils.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps the digit after a landline's STD code to a fixed operator label; any digit not listed,
     * including the blank default from resolveNumberInfo, gives "Landline".
     */
    private String getOperatorByDigit(char digit) {
        String operator;
        switch (digit) {
            case '2':
                operator = "BSNL or MTNL";
                break;
            case '1':
            case '4':
                operator = "Bharti Airtel";
                break;
            case '3':
                operator = "Reliance Communications";
                break;
            case '6':
                operator = "Tata Indicom";
                break;
            default:
                operator = "Landline";
        }
        return operator;
    }

    @Override
    public void requestCallback(String s) {
    }

}
