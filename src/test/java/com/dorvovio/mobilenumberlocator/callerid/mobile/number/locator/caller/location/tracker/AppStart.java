package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

/**
 * The start command (not a test; surefire's patterns leave it out): runs the app in its host,
 * Robolectric, as a phone would. It fills the stand-in phone providers from the data file
 * (-Dstart.data, default src/test/resources/start/phone-data.json), starts the lookup server
 * stand-in, starts the launcher activity that the manifest names, taps the views named in
 * -Dstart.taps (comma-separated R.id names, as a person would), answers permission dialogs with
 * Allow, launches each activity the app starts, then prints the visible screen and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        PhoneHost phone = new PhoneHost()
                .fill(Path.of(System.getProperty("start.data", "src/test/resources/start/phone-data.json")))
                .startLookupServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(phone.app.getPackageName());
        ResolveInfo info = phone.app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity screen = phone.launch(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher);
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                screen.findViewById(screen.getResources().getIdentifier(tap.trim(), "id", screen.getPackageName())).performClick();
                phone.settle(500);
            }
        }
        for (int round = 0; round < 5; round++) {
            phone.answerPermissions(screen, true);
            phone.settle(8000);
            Activity next = phone.followStarted();
            if (next == null)
                break;
            screen = next;
        }
        System.out.println("=== " + screen.getClass().getSimpleName());
        for (String line : PhoneHost.screenText(screen))
            System.out.println(line);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            System.out.println("[dialog] " + PhoneHost.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        try {
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getPath());
        } catch (Throwable e) {
            System.out.println("no screenshot (native graphics could not load here): " + e);
        }
        phone.stop();
    }
}
