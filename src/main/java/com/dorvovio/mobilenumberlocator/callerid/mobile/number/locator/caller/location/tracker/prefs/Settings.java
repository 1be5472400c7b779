/*
 * Connects the settings screen to the cloud layer. onCreate picks the fragment once, the fragment
 * calls onLogOff or onDeactivate, and account deletion then runs inside AccountDeletionHelper,
 * which reports back through onStateChanged and onError. The helper is kept in a field because
 * dialog buttons created later call it, so onDeactivate has to run before any state callback uses
 * it.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.Result;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.AccountDeletionHelper;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ErrorMessageMapper;

/**
 * The settings screen of the drawer: hosts the general settings hub (GeneralSettingsFragment) or,
 * with the extra "account", SettingsFragment, whose log off and account deactivation it does
 * through the cloud layer.
 */
public class Settings extends AppCompatActivity implements SettingsFragment.SettingsListener,
        AccountDeletionHelper.DeletionListener {

    private AccountDeletionHelper deletionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(AppUtils.defaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_frame_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_view));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, getIntent().getBooleanExtra("account", false)
                            ? new SettingsFragment() : new GeneralSettingsFragment()).commit();
    }

    @Override
    public void onLogOff() {
        // Signs out first, then finishes, so the user returns to the previous screen already
        // logged off.
        CloudManager.getInstance().signOut();
        Toast.makeText(this, "Logged off", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onDeactivate() {
        deletionHelper = CloudManager.getInstance().getAccountDeletionHelper();
        // The listener is set before start so that state changes raised by start reach this
        // activity.
        deletionHelper.setListener(this);
        deletionHelper.start();
    }

    @Override
    public void onStateChanged(AccountDeletionHelper.State state) {
        switch (state) {
            case CAN_DELETE:
                // CAN_DELETE only asks for confirmation: deleteAccount runs on Yes, and No closes
                // the dialog with no further call.
                new AlertDialog.Builder(this).setMessage("Delete your account?")
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deletionHelper.deleteAccount();
                            }
                        }).setNegativeButton(R.string.no, null).show();
                break;
            case NEED_REAUTHENTICATION:
                // NEED_REAUTHENTICATION shows a masked password field. OK passes the typed text,
                // which may be empty, to the helper; Cancel makes no call, so nothing moves on
                // from this state.
                final EditText password = new EditText(this);
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new AlertDialog.Builder(this).setMessage("Enter your password").setView(password)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deletionHelper.reauthenticateWithPassword(password.getText().toString());
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;
            // COMPLETE closes the screen after the toast; any other state is ignored here.
            case COMPLETE:
                Toast.makeText(this, "Account deleted", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Result.Code err, AccountDeletionHelper.State state) {
        // The state argument is not used: every error shows the mapped message and the screen
        // stays open.
        Toast.makeText(this, ErrorMessageMapper.getErrorMessage(err), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow finishes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
