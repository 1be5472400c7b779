/*
 * Drives the sign-in flow. It hosts the login, signup, basic-info and password-reset fragments,
 * and passes their callbacks to the LoginHelper shared through CloudManager. The helper reports
 * back through onStateChanged and onError, where each state becomes either a fragment swap or a
 * spinner dialog, and COMPLETE hands off to launchNextScreen. Google sign-in runs as a separate
 * activity, and its result carries an ID token into the helper. After login, the next screen comes
 * from an optional "loadClass" extra, and a contact and call-log backup is started or checked on
 * the server while the "con_backup" preference is still false.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.BackupInfo;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.Result;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.LoginHelper;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactProfile;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.BasicInfoFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.LoginFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.ResetPasswordFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.SignupFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.SignUpFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.ContactAndCallLogSyncService;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ErrorMessageMapper;

/**
 * Login Screen Activity
 */
public class LoginScreenActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener, LoginHelper.LoginListener, LoginFragment.LoginListener,
        ResetPasswordFragment.ResetPasswordListener,
        SignupFragment.SignupListener,
        SignUpFragment.SignupListener,
        BasicInfoFragment.BasicInfoListener {

    private RelativeLayout signUpLayout;
    private RelativeLayout adLayout;
    private GoogleApiClient googleClient;
    private LoginHelper loginHelper;
    private CloudManager cloudManager;
    private AppPreferences prefs;
    private ProgressDialog progressDialog;
    /**
     * Holds the fragment last passed to replaceFragment. onBackPressed and the
     * SENT_PASSWORD_RESET_EMAIL state use it to decide what to do.
     */
    private Fragment currentFragment;
    /**
     * Set true only by onEmailSignup and reset by the other sign-in paths; it decides whether
     * NEED_LOGIN_OR_SIGNUP shows the signup form or the login form.
     */
    private boolean emailSignUpSelected = false;
    /**
     * Fully qualified class name taken from the starting intent. When it is null, launchNextScreen
     * goes to CallLogListActivity.
     */
    public String loadClassName = null;
    public String pendingUserName = null;
    private Class<?> launchClass = null;

    private void buildGoogleClient() {
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
        // failures to onConnectionFailed. The options request an ID token for the configured web
        // client ID, plus the account email.
        googleClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build())
                .build();
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
        // The request code 9001 must match the check in onActivityResult, or the sign-in result is
        // ignored.
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_holder);
        adLayout = (RelativeLayout) findViewById(R.id.adlayout);
        CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "Start");
        signUpLayout = (RelativeLayout) findViewById(R.id.activity_signup);
        signUpLayout.setBackgroundResource(AppUtils.splashBgDrawable);
        prefs = AppPreferences.getInstance(getApplicationContext());
        ErrorMessageMapper.getInstance();
        buildGoogleClient();

        emailSignUpSelected = false;

        Intent startIntent = this.getIntent();
        if(startIntent != null){
            // getStringExtra returns null when the extra is absent, which selects the default next
            // screen.
            loadClassName = startIntent.getStringExtra("loadClass");
        }

        // Must run before loginHelper.start(). onStateChanged and onError call
        // progressDialog.isShowing() without a null check, and the helper may call back as soon as
        // it starts.
        createProgressDialog();

        cloudManager = CloudManager.getInstance();
        loginHelper = CloudManager.getInstance().getLoginHelper();
        // The listener is registered before start() so that the first state the helper reports
        // reaches this activity.
        loginHelper.setListener(this);
        loginHelper.start();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only a toast is shown; the Google sign-in button stays available but depends on this
        // client.
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the long-lived helper so that later state changes do not call back into a
        // destroyed activity.
        loginHelper.setListener(null);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null or failed result, for example when the user cancels the account picker, shows the
        // status code (or "no result") and stops. Only a successful result passes its ID token to
        // the helper.
        if (requestCode == 9001) {
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (googleSignInResult == null || !googleSignInResult.isSuccess()) {
                Toast.makeText(this, "Google sign-in failed: "
                        + (googleSignInResult != null ? String.valueOf(googleSignInResult.getStatus().getStatusCode()) : "no result"),
                        Toast.LENGTH_LONG).show();
                return;
            }

            loginHelper.logInWithGoogle(googleSignInResult.getSignInAccount().getIdToken());
        }
    }

    @Override
    public String getSavedName() {
        // Besides returning the profile name, this caches it under "user_name_save" when both the
        // name and the preferences exist. It returns null when the helper has no profile.
        ContactProfile contactProfile = loginHelper.getProfile();

        if(contactProfile != null) {
            String userName = contactProfile.getName();
            if (userName != null && prefs != null) {
                prefs.setString("user_name_save", userName);
            }
        }
        return (contactProfile != null)? contactProfile.getName(): null;
    }

    @Override
    public String getSavedEmail() {
        // Same pattern as getSavedName, but for the email, cached under "user_email_save".
        ContactProfile contactProfile = loginHelper.getProfile();

        if(contactProfile != null) {
            String userEmail = contactProfile.getEmail();
            if (userEmail != null && prefs != null) {
                prefs.setString("user_email_save", userEmail);
            }
        }
        return (contactProfile != null)? contactProfile.getEmail(): null;
    }

    @Override
    public void onSignIn(String email, String password) {
        loginHelper.logInWithEmail(email, password);
        CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignIn", "Email");
    }

    @Override
    public void onGoogleSignIn() {
        CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "Google");
        startGoogleSignIn();
        // Cleared so that a later NEED_LOGIN_OR_SIGNUP state shows LoginFragment, not the signup
        // form.
        emailSignUpSelected = false;
    }

    @Override
    public void onFacebookLogin(String token) {
        CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "Facebook");
        loginHelper.logInWithCredential(token); // Facebook token
        emailSignUpSelected = false;
    }

    @Override
    public void onEmailSignup() {
        replaceFragment(new SignupFragment());
        // Remembered so that if the helper falls back to NEED_LOGIN_OR_SIGNUP, the signup form is
        // shown again instead of the login form.
        emailSignUpSelected = true;
    }

    @Override
    public void onSkipLogin() {
        loginHelper.skip();
        CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "Skipped");
        emailSignUpSelected = false;
    }

    @Override
    public void saveBasicInfo(String name, String email, String phoneNumber, String city) {
        // Name and phone are cached locally only when non-null; the email is not cached here. Both
        // branches build the same profile, except that a null city skips setCity. The join date is
        // the current time in milliseconds.
        ContactProfile profile = new ContactProfile();
        if (prefs != null) {
            if (name != null) {
                prefs.setString("user_name_save", name);
            }

            if (phoneNumber != null) {
                prefs.setString("user_no_save", phoneNumber);
            }
        }

        if(city == null) {
            profile.setNameIfEmpty(name)
                .setEmailIfEmpty(email)
                .setPhoneIfEmpty(phoneNumber)
                .setJoinDate(System.currentTimeMillis());
        } else {
            profile.setNameIfEmpty(name)
                    .setEmailIfEmpty(email)
                    .setPhoneIfEmpty(phoneNumber)
                    .setCity(city)
                    .setJoinDate(System.currentTimeMillis());
        }
        loginHelper.saveBasicInfo(profile);
        CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "Email");
    }

    @Override
    public void onSignUp(String email, String password, String name, String phoneNumber, String city) {
        // Builds the profile the same way as saveBasicInfo. Here the email and password also go to
        // loginHelper.signUp to create the account.
        ContactProfile profile = new ContactProfile();

        if (prefs != null) {
            if (name != null) {
                prefs.setString("user_name_save", name);
            }

            if (phoneNumber != null) {
                prefs.setString("user_no_save", phoneNumber);
            }
        }

        if(city == null) {
            profile.setNameIfEmpty(name)
                .setEmailIfEmpty(email)
                .setPhoneIfEmpty(phoneNumber)
                .setJoinDate(System.currentTimeMillis());
        } else {
            profile.setNameIfEmpty(name)
                    .setEmailIfEmpty(email)
                    .setPhoneIfEmpty(phoneNumber)
                    .setCity(city)
                    .setJoinDate(System.currentTimeMillis());
        }

        loginHelper.signUp(email, password, profile);
        CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "Email");
    }

    @Override
    public void onSignUpRequested() {
        // Shows SignUpFragment, a different class from the SignupFragment used by onEmailSignup.
        replaceFragment(new SignUpFragment());
    }

    @Override
    public void onForgotPassword() {
        replaceFragment(new ResetPasswordFragment());
    }

    @Override
    public void onSkip() {
        loginHelper.skip();
        CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "BasicSkip");
    }

    @Override
    public void onEmailSubmit(String email) {
        // First step of the reset: the helper sends the email. When it reports
        // SENT_PASSWORD_RESET_EMAIL, the reset fragment switches to its confirm layout.
        loginHelper.requestPasswordReset(email);
    }

    @Override
    public void onPasswordSubmit(String resetCode, String password) {
        // Second step: the code from the email and the new password go back to the helper.
        loginHelper.confirmPasswordReset(resetCode, password);
    }

    /**
     * Picks the next activity, runs the backup check, then finishes. With no loadClass,
     * CallLogListActivity opens whether the user logged in or skipped, and success is tracked only
     * when logged in. With a loadClass and a logged-in user, that class is started reflectively.
     * With a loadClass but no login, no activity is started here.
     */
    private void launchNextScreen(){

        if(AppUtils.debugEnabled) Log.e(AppUtils.logTag, "launchCallLogClass");

        if(loadClassName == null) {
            if(cloudManager.isLoggedIn()) {
                CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "Success");
            }

            Intent callIntent = new Intent(this, CallLogListActivity.class);
            startActivity(callIntent);
        }
        else if(cloudManager.isLoggedIn()) {

            try {

                CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "Success");

                // Needs a fully qualified name. A bare name such as "CallLogListActivity" would
                // throw ClassNotFoundException and lead to the catch branch.
                launchClass = Class.forName(loadClassName);

                Intent callIntent = new Intent(this, launchClass);
                startActivity(callIntent);

            } catch (ClassNotFoundException e) {
                if (AppUtils.debugEnabled) e.printStackTrace();

                if (prefs != null) {
                    boolean backupDone = prefs.getBoolean("con_backup", false);
                    if (AppUtils.debugEnabled) Log.e(AppUtils.logTag, "LogScreen Backup preference value:" + backupDone);

                    Log.e(AppUtils.logTag, "LogScreen User has not logged in");
                }
                this.finish();
            }
        }

        // The backup runs only while "con_backup" is false and the user is logged in. When the
        // login source equals 1, the backup service starts directly with forceStart false. Any
        // other source first asks the server whether a backup already exists.
        if(prefs != null) {
            boolean backupDone = prefs.getBoolean("con_backup", false);
            if(AppUtils.debugEnabled)  Log.e(AppUtils.logTag, "LogScreen Backup preference value:" + backupDone);
            if(!backupDone && cloudManager.isLoggedIn()) {
                if(cloudManager.getLoginHelper().getLoginSource() == 1 ) {
                    if(AppUtils.debugEnabled) { Log.e(AppUtils.logTag, "LogScreen Lauching the backup service as this is 1st time user"); }
                    Intent backUpIntent = new Intent(this, ContactAndCallLogSyncService.class);
                    backUpIntent.setAction("backup_req");
                    backUpIntent.putExtra("forceStart", false);
                    startService(backUpIntent);
                } else {
                    checkServerBackup();
                    if (AppUtils.debugEnabled) {
                        Log.e(AppUtils.logTag, "LogScreen Check backuP for the current user");
                    }
                }
            } else {
                if (AppUtils.debugEnabled) {
                    if(!backupDone) {
                        Log.e(AppUtils.logTag, "LogScreen User has not logged in");
                    }
                }
            }
        }
        // Removes the login screen from the task, so Back from the next screen does not return
        // here.
        this.finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(prefs != null) {
            // Set on every pause, including when the Google sign-in activity comes to the front.
            prefs.setBoolean("login_launched", true);
        }
    }

    /**
     * Asynchronous. The listener is registered with this activity, and the Tasks API removes
     * activity-scoped listeners when the activity stops.
     */
    private void checkServerBackup() {
        if(cloudManager.isLoggedIn()) {
            cloudManager.getRemoteAPI().getBackupInfo().addOnCompleteListener(this, new OnCompleteListener<Result<BackupInfo>>() {
                @Override
                public void onComplete(Task<Result<BackupInfo>> task) {
                    Result<BackupInfo> result = task.getResult();
                    // When the server has a backup, its item count, creation time and size are
                    // stored as strings and "con_backup" becomes true, so later launches skip this
                    // check.
                    if (result.isSuccess()) {
                        // Our backup info exists on server
                        BackupInfo backupInfo = result.getValue();
                        if (AppUtils.debugEnabled) {
                            Log.i(AppUtils.logTag, "Backup is already done on server ");
                        }

                        if (prefs != null) {
                            prefs.setBoolean("con_backup", true);
                            prefs.setString("backup_con_number", "" + backupInfo.getNumItems());
                            prefs.setString("backup_date", "" + backupInfo.getCreationTimeMillis());
                            prefs.setString("file_size", "" + backupInfo.getSizeBytes());
                        }
                    } else {
                        // Our backup info doesn't exist on server
                        if (result.getCode() == Result.Code.ERR_STG_REMOTE_NOT_FOUND) {
                            if (AppUtils.debugEnabled) {
                                Log.i(AppUtils.logTag, "Launching the backup service to do data backup");
                            }

                            Intent backUpIntent = new Intent(LoginScreenActivity.this, ContactAndCallLogSyncService.class);
                            backUpIntent.setAction("backup_req");
                            backUpIntent.putExtra("forceStart", false);
                            startService(backUpIntent);
                        } else {
                            if (AppUtils.debugEnabled) {
                                Log.e(AppUtils.logTag, "Error in Backup check on server");
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * The "SignUp" button only closes the dialog and leaves the user on the login form. Cancel
     * records a skip and tells the helper to skip login.
     */
    protected void showBenefitsDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage("SignUp with our application to Save Your Contacts on Cloud. Stay tuned for more features ");
        mBuilder.setTitle("SignUp Benefits");
        mBuilder.setPositiveButton("SignUp", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                CallerIdApplication.getInstance().trackEvent("LoginScreen", "SignUp", "Skipped");
                loginHelper.skip();
            }
        });
        mBuilder.create();
        mBuilder.show();
    }

    @Override
    public void onBackPressed() {
        // On the login form, Back asks the user to confirm skipping instead of leaving. Elsewhere
        // the default applies, and replaceFragment adds no back-stack entries.
        if (currentFragment instanceof LoginFragment) {
            showBenefitsDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * commitAllowingStateLoss is used because helper callbacks can arrive after
     * onSaveInstanceState, where commit() would throw IllegalStateException. currentFragment is
     * updated even if that state is then lost.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        currentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * Each call builds a fresh dialog. The key listener returns true for Back, which consumes it,
     * so the user cannot dismiss the spinner while a request is running.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
    }

    @Override
    public void onError(Result.Code err, LoginHelper.State state) {
        // Any spinner is closed so that the error toast is not hidden behind it. The fragment on
        // screen stays as it is.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(currentFragment == null) {
            if(AppUtils.debugEnabled) Log.e(AppUtils.logTag, "Fragment is null!");
        }

        if(AppUtils.debugEnabled) Log.e(AppUtils.logTag, "Error: " + err + "(State " + state + ")");
        Toast.makeText(this, ErrorMessageMapper.getErrorMessage(err), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStateChanged(LoginHelper.State state) {
        if(AppUtils.debugEnabled) Log.i(AppUtils.logTag, "LoginHelper State: " + state);
        // The old spinner is dismissed before every state is handled. Progress states then call
        // createProgressDialog, so replacing the reference never leaves a visible dialog behind.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        switch (state) {
            case NEED_LOGIN_OR_SIGNUP:
                if (emailSignUpSelected) {
                    replaceFragment(new SignupFragment());
                } else {
                    replaceFragment(new LoginFragment());
                }
                break;
            case SIGNING_UP:
                createProgressDialog();
                progressDialog.setMessage("Signing up..");
                progressDialog.show();
                break;
            case LOGGING_IN:
                createProgressDialog();
                progressDialog.setMessage("Logging in..");
                progressDialog.show();
                break;
            case CHECKING_BASIC_INFO:
                createProgressDialog();
                progressDialog.setMessage("Checking basic info..");
                progressDialog.show();
                break;
            case NEED_BASIC_INFO:
                replaceFragment(new BasicInfoFragment());
                break;
            case UPDATING_BASIC_INFO:
                createProgressDialog();
                progressDialog.setMessage("Updating basic info..");
                progressDialog.show();
                break;
            case COMPLETE:
                launchNextScreen();
                break;
            case SENDING_PASSWORD_RESET_EMAIL:
                createProgressDialog();
                progressDialog.setMessage("Sending Password Reset email");
                progressDialog.show();
                break;
            case SENT_PASSWORD_RESET_EMAIL:
                // The confirm layout is shown only if the reset fragment is still the one on
                // screen.
                if (currentFragment instanceof ResetPasswordFragment) {
                    ((ResetPasswordFragment) currentFragment).showConfirmLayout();
                }
                break;
            // States not listed here cause no change on screen.
            default:
                break;
        }
    }
}
