/*
 * Runs the main screen: a tab bar switches among four fragments (call log, contacts, dialer,
 * number search) that are created on first use, kept in fields and hidden or shown inside one
 * container, while a navigation drawer opens other screens and may show an interstitial ad.
 * onCreate reads the ads-disabled flag, sets the theme, builds the toolbar, banner ad and
 * animations, and shows tab 0 before it registers the tab listener. onStart wires the drawer and
 * may show a one-time theme prompt, and onResume recolors the bars and refreshes the drawer's
 * login state. Back presses go first to the open drawer, then to the current fragment, and last to
 * an exit dialog. The ActionListener callbacks slide the app bar out or back in, or open backup.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import callerapps.caller.navigation.NavigationDrawerCallbacks;
import callerapps.caller.navigation.NavigationDrawerFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.DialerFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.Result;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.commongift.PrefKeys;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ActionListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactProfile;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogSimpleBlock;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.CallLogFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.Settings;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.ShowContacts;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.CarrierIcons;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ViewAnimations;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class CallLogListActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, NavigationDrawerCallbacks, ActionListener
{
    private static int delayMillis = 500;
    private Context appContext;
    private CloudManager cloudManager;
    /**
     * Holds this activity so anonymous listeners and the delayed drawer Runnable can use it as the
     * Context for intents and dialog builders.
     */
    private CallLogListActivity activity;
    private AppBarLayout appBar;
    private FloatingActionButton dialerFab;
    private Animation slideUp;
    private Animation slideDown;
    private NavigationDrawerFragment navDrawer;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private FrameLayout fragmentContainer;
    private AppPreferences appPreferences;
    /**
     * Fragment fields are filled lazily by selectTab and reused, so each tab keeps one instance
     * for the life of the activity.
     */
    private Fragment dialerFragment;
    private boolean isInitialized;
    private Fragment callLogFragment;
    private boolean fromThemes;
    /**
     * Theme style read once in onCreate; onResume compares it with the stored value to detect that
     * the style has changed since creation.
     */
    private String themeSelect;
    private Fragment contactsFragment;
    /**
     * The fragment now on screen; showFragment hides it before showing the next one, and
     * onBackPressed asks it how to handle back.
     */
    private Fragment currentFragment;
    private boolean pendingFlag;
    private boolean isFirstLaunch;
    private Fragment historyFragment;
    private Fragment searchFragment;
    private AdView adView;
    private SharedPreferences prefs;

    static {
        // Runs once when the class loads and lets AppCompat load vector drawables from resources
        // for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts with no fragments created and all flags false.
     */
    public CallLogListActivity() {
        isInitialized = false;
        callLogFragment = null;
        fromThemes = false;
        contactsFragment = null;
        currentFragment = null;
        pendingFlag = false;
        isFirstLaunch = false;
        historyFragment = null;
        searchFragment = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, and again in onStart, so the shared ads-disabled flag
        // matches the stored preference each time the screen is created or started; mode 0 is
        // private mode.
        prefs = getSharedPreferences(PrefKeys.prefsName, 0);
        GllobalItem.disableAllAds = prefs.getBoolean(PrefKeys.adsDisabledKey, false);
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        setTheme(AppUtils.defaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen_layout);
        cloudManager = CloudManager.getInstance();
        appContext = getApplicationContext();
        activity = this;
        CarrierIcons.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_op);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        adView = (AdView) findViewById(R.id.adView);
        // A banner is requested only when online; otherwise the view is GONE so it takes no layout
        // space.
        if (GllobalItem.isOnline(this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        GllobalItem.admobInterstitialAds(this);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        appPreferences = AppPreferences.getInstance(getApplicationContext());
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // Resets the shared ads counter when the screen is created; selectTab and several drawer
        // actions decrement it.
        AppUtils.adsCounter = 0;
        slideUp = AnimationUtils.loadAnimation(appContext, R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(appContext, R.anim.slide_down);
        dialerFab = (FloatingActionButton) findViewById(R.id.dialer_icon);
        themeSelect = appPreferences.getThemeStyle("theme_select");
        if (getIntent() != null)
            fromThemes = getIntent().getBooleanExtra("fromThemes", false);
        // Selecting tab 0 here happens before the listener is added on the last line, so
        // onTabSelected does not fire; selectTab(0) is called directly to show the call log. Any
        // exception from a missing tab is ignored.
        try {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null)
                tab.select();
        } catch (Exception e) {
        }
        selectTab(0);
        if (appPreferences != null) {
            // The update preference key includes the remote version code, e.g. version 12 reads
            // "showUpdateisAva12", so a flag stored for one version does not apply to the next.
            int versionCode = cloudManager.getRemoteVersionCode();
            boolean showVersionUpdate = appPreferences.getBoolean(
                    "showUpdateisAva" + versionCode, true);
            if (showVersionUpdate && !cloudManager.shouldSkipPrompts())
                AppUtils.isInternetAvailable(appContext);
        }
        // Added last so the tab selection made during setup does not run selectTab a second time.
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    protected void onStart() {
        prefs = getSharedPreferences(PrefKeys.prefsName, 0);
        GllobalItem.disableAllAds = prefs.getBoolean(PrefKeys.adsDisabledKey, false);
        super.onStart();
        // The drawer fragment is looked up and set up on every start, and its callbacks route item
        // taps to onNavigationItemSelected.
        navDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_drawer);
        navDrawer.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);
        navDrawer.setCallbacks(this);
        dialerFab.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.view_background));
        dialerFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // When the slide-down animation ends, the dialer button is shown.
            public void onAnimationEnd(Animation animation) {
                ViewAnimations.show(dialerFab);
            }
        });
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {

            }
        });
        // The theme prompt appears only while "showThemedialog" is true (true by default) and the
        // cloud manager does not skip prompts; showAdvanceThemeDialog clears the flag so later
        // starts skip it.
        if (appPreferences != null) {
            boolean showAdvanceThemeDialog = appPreferences.getBoolean(
                    "showThemedialog", true);
            if (!cloudManager.shouldSkipPrompts())
                if (showAdvanceThemeDialog) {
                    showAdvanceThemeDialog();
                }
        }
    }

    @Override
    protected void onResume() {
        // The banner is resumed before super.onResume, mirroring onPause, which pauses it before
        // super.onPause.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        // Status bar color calls need API 21, so the theme comparison runs only from that level
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                String currentThemeSelected = appPreferences
                        .getThemeStyle("theme_select");
                // Since themeSelect is not updated here, the status bar is recolored on every
                // resume after the stored style changes. Any exception, such as a null
                // themeSelect, is ignored.
                if (!themeSelect.equals(currentThemeSelected)) {

                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(AppUtils.primaryDarkColor);
                    if (callLogFragment != null)
                        if (callLogFragment instanceof CallLogFragment) {
                            CallLogFragment logFragment = (CallLogFragment) callLogFragment;
                        }
                }
            } catch (Exception ignored) {
            }
        }
        // The toolbar is recolored on every resume so it follows the current primary color.
        toolbar.setBackgroundColor(AppUtils.primaryColor);
        if (navDrawer != null) {
            navDrawer.refresh();
            // The drawer shows the logged-in state only when a connection exists and the cloud
            // manager reports a login; otherwise it is set to logged out.
            if (AppUtils.isInternetAvailable(getApplicationContext()) && (cloudManager.isLoggedIn())) {
                navDrawer.setLoggedIn(true);
                String savedName = appPreferences.getString("user_name_save", null);
                // The profile is fetched remotely only when no name is saved under
                // "user_name_save". Passing this activity scopes the listener to the activity's
                // lifecycle.
                if (savedName == null)
                    cloudManager.getRemoteAPI().getUserProfile()
                            .addOnCompleteListener(this, new OnCompleteListener<Result<ContactProfile>>() {
                                @Override
                                public void onComplete(Task<Result<ContactProfile>> task) {
                                    Result<ContactProfile> result = task.getResult();
                                    // Drawer user info is updated only for a successful result; a
                                    // failed result changes nothing.
                                    if (result.isSuccess()) {
                                        ContactProfile account = result.getValue();
                                        navDrawer.setUserInfo(account.getName(),
                                                account.getPhone());
                                    }
                                }
                            });
            } else
                navDrawer.setLoggedIn(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Order of handling: an open drawer is closed; otherwise the current fragment is asked
        // first, and the exit dialog appears when no fragment is tracked or the fragment is not
        // one of the two that handle back.
        boolean isShown = false;
        try {
            isShown = navDrawer.isDrawerOpen();
            if (isShown) {
                navDrawer.closeDrawer();
            } else {
                if (currentFragment != null)
                    if (currentFragment instanceof CallLogFragment) {
                        CallLogFragment callLogFragment = (CallLogFragment) currentFragment;
                        // The exit dialog is shown only when the fragment's handleBackPress
                        // returns true; when it returns false nothing more happens.
                        if (callLogFragment.handleBackPress())
                            showExitDialog();
                    } else if (currentFragment instanceof ShowContacts) {
                        boolean shouldExit = ((ShowContacts) currentFragment)
                                .handleBackPress();
                        if (shouldExit) {
                            showExitDialog();
                        }
                    } else {
                        showExitDialog();
                    }
                else {
                    showExitDialog();
                }
            }
        } catch (IllegalStateException exception) {
            // An IllegalStateException from the drawer or fragment still ends in the exit dialog;
            // the stack trace is printed only in debug mode.
            if (AppUtils.debugEnabled) {
                exception.printStackTrace();
            }
            showExitDialog();
        }
    }

    /**
     * Non-cancelable dialog, so it closes only through its buttons. "Yes" opens the app's store
     * page and leaves the dialog open; "No" cancels it and performs the default back action.
     */
    public void showExitDialog() {
        final Dialog d;
        TextView yes, no;
        d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);
        d.setContentView(R.layout.dialograte);
        LinearLayout ll = (LinearLayout) d.findViewById(R.id.lltoolbar);
        ll.setBackgroundColor(AppUtils.primaryDarkColor);
        yes = (TextView) d.findViewById(R.id.tv_yes);
        no = (TextView) d.findViewById(R.id.tv_no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store web address is tried first; if starting it throws, the same page is
                // opened through the market URI scheme.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);

                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
                // The outer class's super is needed here; calling onBackPressed on this would
                // re-enter the override and show the dialog again.
                CallLogListActivity.super.onBackPressed();
            }
        });
        d.show();
    }

    @Override
    public void onNavigationItemSelected(final int drawerPos) {
        // The Handler is bound to the calling thread's looper, and the menu action runs 200 ms
        // after the tap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleMenuAction(drawerPos);
            }
        }, 200L);
    }

    /**
     * Drawer positions map to: 0 number search, 1 backup, 2 block screen, 3 settings, 4 share, 5
     * store page; any other position does nothing. Positions 0, 1, 4 and 5 decrement the ads
     * counter, while 2 and 3 do not.
     */
    private void handleMenuAction(int drawerPos) {
        switch (drawerPos) {
            case 0:
                AppUtils.decrementAdsCounter();
                Intent searchIntent = new Intent(activity, CallLogSearchISDActivity.class);
                startActivity(searchIntent);

                // The interstitial is shown right after the new screen is started, and only if it
                // has already loaded.
                if (GllobalItem.mInterstitialAd.isLoaded()) {
                    GllobalItem.mInterstitialAd.show();
                }
                CallerIdApplication.getInstance().trackEvent("MENU", "SEARCH", "Launched");
                break;
            case 1:
                AppUtils.decrementAdsCounter();
                openBackup();
                break;
            case 2:
                startActivity(new Intent(activity, CallLogSimpleBlock.class));

                if (GllobalItem.mInterstitialAd.isLoaded()) {
                    GllobalItem.mInterstitialAd.show();
                }
                break;
            case 3:
                startActivity(new Intent(activity, Settings.class));

                if (GllobalItem.mInterstitialAd.isLoaded()) {
                    GllobalItem.mInterstitialAd.show();
                }
                break;
            case 4:
                AppUtils.decrementAdsCounter();
                shareApp();
                break;
            case 5:
                AppUtils.decrementAdsCounter();
                openPlayStore();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a plain-text share through the system chooser, with the app's store address built from
     * the package name.
     */
    private void shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "Install This Application.");
        String text = "2131689533 is a very good application to known information about unknown callers. I recommend you to use this app:   https://play.google.com/store/apps/details?id=" + getPackageName();
        i.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(i, "Tell Your Friends"));
    }

    /**
     * Same two-step store launch as the exit dialog: web address first, market URI if that throws.
     */
    protected void openPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=" + getPackageName())));

        }

    }

    /**
     * "Enable" opens the caller screen settings activity, while "Cancel" just dismisses.
     */
    protected void showAdvanceThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String infoTxt = "Enable and use advance theme in which user can move and close callerinfo during call time. Enable Advance Theme?";
        builder.setMessage(infoTxt);
        builder.setTitle("Advance Theme");
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(activity, CallLogSettingActivity.class));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
        // The flag is cleared as soon as the dialog is shown, whatever the user then picks, so
        // onStart does not show it again.
        if (appPreferences != null) {
            appPreferences.setBoolean("showThemedialog", false);
        }
    }

    /**
     * Backup needs a connection; without one, only a long toast is shown and no screen opens.
     */
    private void openBackup() {
        boolean isNetConnected = AppUtils.isInternetAvailable(getApplicationContext());
        if (isNetConnected) {
            Intent backUpIntent = new Intent(activity, BackUpNRestoreActivity.class);
            startActivity(backUpIntent);

            if (GllobalItem.mInterstitialAd.isLoaded()) {
                GllobalItem.mInterstitialAd.show();
            }
        } else
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
    }

    public void hideCurrentFragment(FragmentTransaction fragmentTransaction,
                                    FragmentManager fragmentManager) {
        // A null transaction is ignored. The current fragment is hidden within the caller's
        // transaction, and only if it is visible, so the hide commits together with the next show.
        if (fragmentTransaction == null) {
            return;
        }
        if (currentFragment != null) {
            if (currentFragment.isVisible()) {
                fragmentTransaction.hide(currentFragment);

            }
        }
    }

    /**
     * Builds one transaction that hides the current fragment and then shows the target, or adds it
     * to the container if it was never added; a null target or manager leaves the screen
     * unchanged.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (fragment == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideCurrentFragment(fragmentTransaction, fragmentManager);
        // The app bar is hidden when the call log's filter or the contacts search is active; this
        // method never makes it visible again, which onDismiss does.
        if (fragment instanceof CallLogFragment) {
            CallLogFragment history = (CallLogFragment) fragment;
            if (history.isFilterActive())
                appBar.setVisibility(View.GONE);

        } else if (fragment instanceof ShowContacts) {
            ShowContacts contacts = (ShowContacts) fragment;
            if (contacts.isSearchActive()) {
                appBar.setVisibility(View.GONE);
            }
        }
        if (fragment != null) {
            if (fragment.isAdded()) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.add(R.id.fragment_container,
                        fragment);
            }
        }
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Committing with state loss allowed lets tab switches run after the state was saved, at
        // the cost of that change possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab's position is passed straight to selectTab; unselect and reselect need no
        // handling.
        int position = tab.getPosition();
        selectTab(position);
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Each case creates its fragment on first use, stops if the current fragment already has that
     * type, and otherwise shows it and records it as current. For example, moving from contacts to
     * tab 0 hides ShowContacts, shows the call log and sets its title. The ads counter is
     * decremented on every call, repeats included, and the result is always true.
     */
    private boolean selectTab(int position) {
        AppUtils.decrementAdsCounter();
        switch (position) {
            case 0:
                toolbar.setVisibility(View.VISIBLE);
                if (callLogFragment == null) {
                    callLogFragment = new CallLogFragment();
                }
                if (currentFragment != null &&
                        currentFragment instanceof CallLogFragment)
                    break;
                showFragment(callLogFragment);
                currentFragment = callLogFragment;
                getSupportActionBar().setTitle(R.string.call_logs);
                break;
            case 1:
                // Tabs 0 and 1 show the toolbar and set its title, while tabs 2 and 3 hide it.
                toolbar.setVisibility(View.VISIBLE);
                if (contactsFragment == null) {
                    contactsFragment = new ShowContacts();
                }
                if (currentFragment != null && currentFragment instanceof ShowContacts)
                    break;
                showFragment(contactsFragment);
                currentFragment = contactsFragment;
                getSupportActionBar().setTitle(R.string.contacts);
                break;
            case 2:
                toolbar.setVisibility(View.GONE);
                resetState();
                if (dialerFragment == null) {
                    dialerFragment = new DialerFragment();

                }
                if (currentFragment != null && currentFragment instanceof DialerFragment)
                    break;
                showFragment(dialerFragment);
                currentFragment = dialerFragment;
                break;
            case 3:
                toolbar.setVisibility(View.GONE);
                if (searchFragment == null) {
                    searchFragment = new SearchNumberFragment();
                }
                if (currentFragment != null &&
                        currentFragment instanceof SearchNumberFragment)
                    break;
                showFragment(searchFragment);
                currentFragment = searchFragment;
                // Setting the title and clearing the subtitle is wrapped so a missing action bar
                // cannot break the tab switch.
                try {
                    getSupportActionBar().setTitle(R.string.search_number);
                    getSupportActionBar().setSubtitle(null);
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
        return true;
    }

    public void resetState() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrimaryAction() {
        // Slides the app bar up by its own height while fading it to transparent over 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(appBar, "translationY", -appBar.getHeight()),
                ObjectAnimator.ofFloat(appBar, "alpha", 0f));
        animatorSet.setDuration(300L).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting GONE at the end lets the content take the freed space once the bar is
                // out of view.
                appBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @Override
    public void onSecondaryAction() {
        // Same connectivity check and screen as the drawer's backup item.
        openBackup();
    }

    @Override
    public void onDismiss() {
        // The bar is made visible first so the 300 ms slide back to offset 0 and fade to full
        // opacity can be seen.
        appBar.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(appBar, "translationY", 0f),
                ObjectAnimator.ofFloat(appBar, "alpha", 1f));
        animatorSet.setDuration(300L).start();
    }

    @Override
    protected void onPause() {

        // The banner is paused before super.onPause, mirroring onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // The banner is destroyed before the activity is, which frees its resources.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
