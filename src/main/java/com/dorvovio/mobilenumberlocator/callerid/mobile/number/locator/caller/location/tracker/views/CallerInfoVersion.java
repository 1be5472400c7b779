/*
 * Shows an about screen with a fixed version label and icons that open the app's social pages and
 * website. Every icon uses this activity as its click listener, and onClick compares the clicked
 * view against the stored icon fields to pick an opener. Each opener first tries the matching
 * installed app, through a package lookup or an app-specific intent, and falls back to a browser
 * link when that lookup or launch throws.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class CallerInfoVersion extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as fields so that onClick can find the clicked icon by reference comparison.
     */
    private ImageView websiteIcon, facebookIcon, twitterIcon, youtubeIcon, googlePlusIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.versioninfolayout);
        ImageView imageico = findViewById(R.id.imageico);
        ((TextView) findViewById(R.id.versioninfo)).setText("Ver3.1.0");
        // The empty listener makes the icon clickable without giving it any action.
        imageico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ((LinearLayout) findViewById(R.id.lay_main)).setBackgroundResource(AppUtils.splashBgDrawable);
        findViewById(R.id.follow_us);
        this.websiteIcon = findViewById(R.id.website_fo);
        this.facebookIcon = findViewById(R.id.face_fo);
        this.twitterIcon = findViewById(R.id.twit_fo);
        this.youtubeIcon = findViewById(R.id.yout_fo);
        this.googlePlusIcon = findViewById(R.id.gplus_fo);
        this.facebookIcon.setOnClickListener(this);
        this.twitterIcon.setOnClickListener(this);
        this.youtubeIcon.setOnClickListener(this);
        this.googlePlusIcon.setOnClickListener(this);
        this.websiteIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A view that matches none of the icons is ignored.
        if (view == this.facebookIcon) {
            openFacebook();
        } else if (view == this.twitterIcon) {
            openTwitter();
        } else if (view == this.youtubeIcon) {
            openYoutube();
        } else if (view == this.googlePlusIcon) {
            openGooglePlus("u/0/+SampleApps");
        } else if (view == this.websiteIcon) {
            // When no app can open the link, a toast explains why, and the stack trace is printed
            // only when AppUtils.debugEnabled is set.
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.sampleapps.example")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                if (AppUtils.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the installed Facebook app, and with the app present opens the page through an app
     * link. If the package is missing, getPackageInfo throws NameNotFoundException and the page
     * opens in the browser instead.
     */
    private void openFacebook() {
        try {
            int versionCode = getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if ("100000000000000" != null && "100000000000000".length() > 0) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder().append("fb://page/").append("100000000000000").toString())));
            } else if (versionCode >= 3002850 && "http://www.facebook.com/Sample-Apps-100000000000000" != null && "http://www.facebook.com/Sample-Apps-100000000000000".length() > 0) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder().append("fb://facewebmodal/f?href=").append("http://www.facebook.com/Sample-Apps-100000000000000").toString())));
            } else {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/Sample-Apps-100000000000000")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/Sample-Apps-100000000000000")));
        }
    }

    // Opens the profile in the Twitter app when it is installed, otherwise in the browser.
    private void openTwitter() {
        Intent intent;
        try {
            // Only the lookup's exception matters here. A missing package sends the user to the
            // web profile, and the resulting intent is started in every case.
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?user_id=1000000000"));
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/sampleapps"));
            }
        } catch (Exception e2) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/sampleapps"));
        }
        startActivity(intent);
    }

    /**
     * Tries the YouTube app scheme first. If starting it throws, for example because nothing
     * handles that scheme, the channel's web page is opened instead.
     */
    public void openYoutube() {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:00000000000")));
        } catch (Exception e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000")));
        }
    }

    /**
     * Targets a fixed activity of the Google+ app and passes the path as the "customAppUri" extra.
     * If that launch throws, the browser opens the same path with "/posts" appended. Example:
     * "u/0/+SampleApps" becomes "u/0/+SampleApps/posts" on the web host.
     */
    public void openGooglePlus(String url) {
        try {
            Intent shareIntent = new Intent("android.intent.action.VIEW");
            shareIntent.setClassName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.UrlGatewayActivity");
            shareIntent.putExtra("customAppUri", url);
            startActivity(shareIntent);
        } catch (Exception e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://plus.google.com/" + url + "/posts")));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen, and every other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
