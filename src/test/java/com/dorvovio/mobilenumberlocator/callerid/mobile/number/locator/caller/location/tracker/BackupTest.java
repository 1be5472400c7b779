/*
 * Robolectric tests of contact backup and restore through BackUpNRestoreActivity and the sync
 * service it starts. A backup writes one file under the external storage folder; a restore hands
 * the contacts to a viewer as a vCard. The service does not run by itself, so confirmAndRun builds
 * it from the intent the screen sent and then polls BackUpNRestoreActivity.processState until it
 * reads 500. The failure tests cover a folder that can't be written, a missing backup, no
 * contacts, and no network.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.ContactAndCallLogSyncService;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.BackUpNRestoreActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The host is created before the initializer below, and Java runs field initializers and
     * instance blocks in source order.
     */
    private final PhoneHost phone = new PhoneHost().grantAll();
    {
        // a static of the app, set once per sandbox: each test has its own external storage folder
        AppUtils.externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    /**
     * This field is declared after the block that sets externalStoragePath, so its path uses this
     * test's own storage folder.
     */
    private final File backupFile = new File(AppUtils.externalStoragePath + AppUtils.callerInfoPath + AppUtils.conBackUpPath + AppUtils.conBackUpKey);

    /**
     * In these tests position 1 is the backup entry; callers use followStarted() to get the screen
     * it opens.
     */
    private void drawerItem(Activity main, int position) {
        ViewGroup drawer = (ViewGroup) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        ((ListView) drawer.getChildAt(1)).performItemClick(null, position, position);
        phone.settle(500);
    }

    /** Taps the button, confirms, runs the service it starts and waits until the screen is idle again. */
    private void confirmAndRun(Activity screen, int button) throws Exception {
        // The positive button of the confirm dialog is what makes the screen start the service.
        screen.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle(100);
        // getNextStartedService returns the intent the screen sent; startCommand(0, 1) passes
        // flags 0 and start id 1.
        Robolectric.buildService(ContactAndCallLogSyncService.class, shadowOf(phone.app).getNextStartedService()).create().startCommand(0, 1);
        // The loop runs at most 300 rounds of settle plus a 20 ms sleep, about 6 s of sleeping. A
        // service that never reaches 500 ends the wait instead of hanging the test, and the
        // asserts that follow then fail.
        for (int i = 0; i < 300 && BackUpNRestoreActivity.processState != 500; i++) {
            phone.settle(100);
            Thread.sleep(20);
        }
        phone.settle(100);
    }

    /**
     * Two contacts go in, a "2 Contacts" count comes back, and the restored vCard holds both names
     * and numbers.
     */
    @Test
    public void backupThenRestoreGivesBackTheSameContacts() throws Exception {
        phone.addContact("Asha Verma", "+919810012345");
        phone.addContact("Ravi Kumar", "+919820098765");
        drawerItem(phone.launch(CallLogListActivity.class, new Intent()), 1);
        Activity screen = phone.followStarted();
        assertTrue(PhoneHost.screenText(screen).contains("No backup avaliable"));
        confirmAndRun(screen, R.id.backup_btn);
        assertTrue(PhoneHost.screenText(screen).contains("2 Contacts"));
        // The file is read as ISO-8859-1 so each byte maps to one char. It must contain no plain
        // contact name and must not start with PK, the zip signature.
        String stored = new String(Files.readAllBytes(backupFile.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(stored.contains("Asha") || stored.startsWith("PK"));

        confirmAndRun(screen, R.id.restore_btn);
        // Restore ends by opening the rebuilt contacts as text/x-vcard; the content is read
        // through the resolver from the intent's URI.
        Intent open = shadowOf(phone.app).getNextStartedActivity();
        assertEquals("text/x-vcard", open.getType());
        try (InputStream in = phone.app.getContentResolver().openInputStream(open.getData())) {
            String vcard = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(vcard.contains("FN:Asha Verma") && vcard.contains("TEL;TYPE=CELL:+919810012345"));
            assertTrue(vcard.contains("FN:Ravi Kumar") && vcard.contains("TEL;TYPE=CELL:+919820098765"));
        }
    }

    @Test
    public void aBackupNotWrittenAndACloudBackupNotFetchedAreFailures() throws Exception {
        phone.addContact("Asha Verma", "+919810012345");
        Activity screen = phone.launch(BackUpNRestoreActivity.class, new Intent());
        // a file where the backup folder goes: the archive can't be written
        File folder = backupFile.getParentFile();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        confirmAndRun(screen, R.id.backup_btn);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertTrue(PhoneHost.screenText(screen).contains("No backup avaliable"));

        // signed in and offline: the account's cloud backup can't come, the local one is not restored
        folder.delete();
        // Creating the account signs it in; the backup made now counts the one contact added
        // above.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("asha@example.com", "secret123");
        confirmAndRun(screen, R.id.backup_btn);
        assertTrue(PhoneHost.screenText(screen).contains("1 Contacts"));
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirmAndRun(screen, R.id.restore_btn);
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        // Because no activity was started, no vCard viewer was opened.
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void noBackupNoContactsAndOfflineAreReported() throws Exception {
        // Deleting first guarantees that restore has no local file to read.
        backupFile.delete();
        Activity screen = phone.launch(BackUpNRestoreActivity.class, new Intent());
        confirmAndRun(screen, R.id.restore_btn);
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone.app).getNextStartedActivity());
        // With no contacts, the backup button shows a toast and starts no service; no dialog is
        // answered here.
        screen.findViewById(R.id.backup_btn).performClick();
        assertEquals("No Contacts to are saved on device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone.app).getNextStartedService());

        Activity main = phone.launch(CallLogListActivity.class, new Intent());
        // The network is cleared only after the main screen is up, so the drawer's backup entry is
        // what meets the offline check and refuses to open the screen.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drawerItem(main, 1);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }
}
