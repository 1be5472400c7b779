/*
 * Shows the lookup result for one phone number passed in the launching Intent. onCreate binds the
 * views, wires the call, SMS and block actions, then starts a lookup through RequestPersonInfo on
 * the very first search and RequestPersonInfoByDialCode afterwards, passing this activity as the
 * RequestPersonInfoListner. The reply arrives through one of the two requestCallback methods,
 * which parse the JSON into the name, number type, carrier, address, email and photo fields and
 * then fill the cards, hiding the address and email cards when nothing was found. The collapsing
 * toolbar reads mName to show the name only when fully collapsed, and the block toggle stores
 * mName with the number.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.ContactNumberAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PinStorage;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleImageView;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSerachResultActivity extends AppCompatActivity implements RequestPersonInfoListner {

    /**
     * The looked-up phone number, read from the "phonenumber" extra; it is shown, dialled,
     * messaged and used as the block-list key.
     */
    private String mPhoneNumber;

    /**
     * mAddress, mEmail, mName and mPhotoUrl start null and are filled by the one-argument
     * requestCallback; the two-argument one sets only mName.
     */
    private String mAddress = null;
    private String mEmail = null;
    private String mName = null;
    private String mPhotoUrl = null;
    /**
     * Carrier and number type of the first phone entry; they stay null until a reply with phones
     * arrives, and the subtitle is written only once either is set.
     */
    private String operator;
    private String callCountry;
    /**
     * Start time of the lookup, taken only when AppUtils.debugEnabled is on.
     */
    private long lookupStartTime;

    private String numbertype;

    /**
     * This activity itself, used as the Glide context for the profile picture; mContext holds the
     * application context used for the backdrop.
     */
    private ContactSerachResultActivity mActivity;
    private AdView mAdView;

    private Toolbar mToolbar;
    private PinStorage mPinnedContacts;
    /**
     * The view of the contact image
     **/
    private CircleImageView mContactProfileImage;
    private CardView mAdLayout;
    private LinearLayout mAdLinearView;
    /**
     * The view that hold the number of the contact
     **/
    private TextView mContactNumber;

    /**
     * The view that hold the label of the contact
     **/
    private TextView mContactOper;
    private ImageView ivops_block;
    private TextView mAddressTxtView;
    private LinearLayout mSmsView;
    private LinearLayout mEmailRelativeView;
    private LinearLayout mPinView;
    private LinearLayout mBlockView;

    /**
     * The view that hold the name of the contact
     **/
    private TextView mContactProfileName;
    private ImageView mContactBackDrop;
    private CardView mAddressCardView;
    private CardView mEmailCardView;
    private ImageView mAddressImg;
    private ImageView mEmailImg;
    private CardView number_card;


    private ContactNumberAdapter mNumberAdapter;
    private Context mContext;
    /**
     * Private preferences file "timer"; its "flag" key decides which lookup class runs.
     */
    SharedPreferences preferences;
    /**
     * The "countryname" extra, passed only to RequestPersonInfo; callCountry, from "countrySel",
     * goes only to RequestPersonInfoByDialCode.
     */
    String countryNameCode;
    boolean firsttime;
    boolean timerFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        super.setTheme(AppUtils.collapseBarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactsearchresult_layout);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mAdView = findViewById(R.id.adView);
        // The banner is requested only when GllobalItem.isOnline reports a connection; that method
        // also returns false when ads are globally disabled, so the view is hidden in both cases.
        if (GllobalItem.isOnline(this)) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adrequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adrequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        mContext = getApplicationContext();
        preferences = getSharedPreferences("timer",
                Context.MODE_PRIVATE);
        mActivity = this;
        mPhoneNumber = getIntent().getStringExtra("phonenumber");
        callCountry = getIntent().getStringExtra("countrySel");
        countryNameCode = getIntent().getStringExtra("countryname");
        mEmail = null;
        mAddress = null;
        mPhotoUrl = null;
        mName = null;
        mContactProfileImage = findViewById(R.id.contact_pic);
        mContactBackDrop = findViewById(R.id.backdrop);
        mContactProfileName = findViewById(R.id.contact_name);
        number_card = findViewById(R.id.number_card);

        number_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String number = mPhoneNumber;
                    // A number containing '#' goes through AppUtils.encodeHash before it is put
                    // into the tel: URI, since a raw '#' would be read as the start of the URI
                    // fragment.
                    if (number != null) {
                        if (number.contains("#")) {
                            number = AppUtils.encodeHash(number);
                        }
                    }
                    //call
                Intent intent = new Intent(Intent.ACTION_CALL);
                // ACTION_CALL needs the call-phone permission; without it startActivity throws
                // SecurityException, which is caught, so the tap does nothing.
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
                } catch (SecurityException e) {
                }
                }
        });


        mAddressCardView = findViewById(R.id.loc_card);
        mEmailCardView = findViewById(R.id.email_card);
        mAddressImg = findViewById(R.id.addr_loc_img);
        mEmailImg = findViewById(R.id.email_img);
        mAdLayout = findViewById(R.id.mAdLayout);
        mAdLinearView = findViewById(R.id.google_add);
        mAddressTxtView = findViewById(R.id.addr_loc);
        mEmailRelativeView = findViewById(R.id.email_layout);
        mContactNumber = findViewById(R.id.number_con);
        mContactOper = findViewById(R.id.operator_con);
        mSmsView = findViewById(R.id.ops_sms);
        ivops_block = findViewById(R.id.ivops_block);
        mSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The first attempt opens the messaging app through the mms-sms MIME type,
                    // with the number in the "address" extra.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("address", mPhoneNumber);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    // If that attempt throws, an smsto: URI with the encoded number is sent
                    // instead; from API 23 it is pinned to the default SMS app when one is known,
                    // otherwise the system picks the handler.
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ContactSerachResultActivity.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(mPhoneNumber)));
                    if (defaultSmsPackage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        sendIntent.setPackage(defaultSmsPackage);
                    startActivity(sendIntent);
                }

            }
        });
        mPinView = findViewById(R.id.ops_pin);
        mBlockView = findViewById(R.id.ops_block);

        mBlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new database helper is created on every tap and opened for writing if it is
                // not open yet; it is closed again at the end of the handler.
                CallerDatabase database = new CallerDatabase(ContactSerachResultActivity.this);
                if (database != null && !database.isOpened())
                    database.getWritableDb();
                // The LIKE query matches any stored number that contains mPhoneNumber, while the
                // delete below needs an exact BNUMBER match; the branch is chosen by how many rows
                // the delete removed, and a null cursor always leads to the insert branch because
                // the delete is then never run.
                Cursor callCursor = database.queryBlockCallsWhere("BNUMBER LIKE ?", "%" + mPhoneNumber + "%");

                // An existing entry is removed, otherwise the number is added to the block list
                if (callCursor != null && database.deleteBlockCalls("BNUMBER = ?", new String[]{mPhoneNumber}) > 0){
                    ivops_block.setImageResource(R.drawable.ops_ic_menu_blocked_user);
                    callCursor.close();
                }else {
                    if (callCursor != null)
                        callCursor.close();
                    ContentValues cv = new ContentValues();
                    cv.put("BNUMBER", mPhoneNumber);
                    // The name is stored only once a lookup reply has set mName; before that the
                    // entry holds just the number.
                    if (mName != null)
                        cv.put("BNAME", mName);
                    database.insertBlockCall(cv);
                    ivops_block.setImageResource(R.drawable.ops_ic_menu_unblocked_user);
                }
                if (database != null && database.isOpened())
                    database.close();
            }
        });

        mPinnedContacts = new PinStorage(this);
        mPinnedContacts.openPrefs();

        initCollapsingToolbar();

        if (AppUtils.debugEnabled)
            lookupStartTime = System.currentTimeMillis();

        // The number is shown at once, before any reply arrives.
        mContactNumber.setText(mPhoneNumber);

        // The first search uses RequestPersonInfo, all later ones RequestPersonInfoByDialCode
        timerFlag = preferences.getBoolean("flag", true);
            // The flag is kept in SharedPreferences and this activity never sets it back to true,
            // so it survives restarts; it is cleared with apply() before the request, so the next
            // launch uses RequestPersonInfoByDialCode even if this lookup fails.
            if (timerFlag){
                preferences.edit().putBoolean("flag", false).apply();
                new RequestPersonInfo(this, countryNameCode,mPhoneNumber, this).stringRequestAllInfo();
            }
            else {
                // Later searches pass callCountry from the "countrySel" extra instead of the
                // "countryname" code used on the first search.
                new RequestPersonInfoByDialCode(this,callCountry ,mPhoneNumber, this).stringRequestAllInfo();
            }

    }

    /**
     * Shows the contact name as the toolbar title only while the app bar is fully collapsed, and a
     * blank title otherwise.
     */
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");


        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean isShow = false;
            // The total scroll range is read on the first callback, once layout has given it a
            // value, and cached for every later callback.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed; with a range of 300, an offset of -300 sums to 0 and the name is
                // shown.
                if (scrollRange + verticalOffset == 0) {
                    // Until a reply sets mName the collapsed title is left empty.
                    if (mName != null) {
                        collapsingToolbar.setTitle(mName);
                    } else {
                        collapsingToolbar.setTitle("");
                    }
                    isShow = true;
                } else if (isShow) {
                    // isShow makes this reset happen once after each collapse instead of on every
                    // scroll step.
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar Up button decrements the ads counter before finishing; the back key,
            // handled in onBackPressed, finishes without that decrement.
            case android.R.id.home:
                AppUtils.decrementAdsCounter();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Splits the stored email string on the fixed separator and adds one tappable row per piece;
     * for "a1X12X123Xb" the rows "a" and "b" are added. Rows are appended to the existing children
     * of mEmailRelativeView, so each call adds to what is already shown.
     */
    private void setupEmailCard(String emailList) {
        String[] listItems = emailList.split("1X12X123X");
        int size = 0;
        if (listItems != null)
            size = listItems.length;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                View emailRow = inflater.inflate(R.layout.emailview_item, null, false);
                TextView emailId = emailRow.findViewById(R.id.email_txt);
                emailId.setText(listItems[i]);
                // The address is kept as the view tag so the click handler reads it back from the
                // tapped view.
                emailId.setTag(listItems[i]);
                emailId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String to = view.getTag().toString();
                        if (AppUtils.debugEnabled) {
                            Log.e(AppUtils.logTag, "Email : " + to);
                        }
                        // The address goes in as a one-element EXTRA_EMAIL array, and the intent
                        // is wrapped in a chooser so the user picks the mail app.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                        ContactSerachResultActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                });
                mEmailRelativeView.addView(emailRow);
            }
        }
    }

    /**
     * Handles a reply whose JSON carries only a top-level "name". The other displayed fields keep
     * the values they already hold, which after a fresh onCreate are null, so the address and
     * email cards are hidden and the subtitle stays unset unless an earlier reply filled them.
     */
    @Override
    public void requestCallback(String results, String photoUrl) {
        try {

            JSONObject jsonObject = new JSONObject(results);
            //parsing

            mName = jsonObject.optString("name");
            mContactProfileName.setText(mName);
            mContactBackDrop.setColorFilter(getResources().getColor(R.color.masktransparent), PorterDuff.Mode.DARKEN);
            if (operator != null || numbertype != null) {
                mContactOper.setText(numbertype + " - " + operator);
            }
            if (mAddress != null && mAddress.length() > 0) {
                mAddressCardView.setVisibility(View.VISIBLE);
                mAddressTxtView.setText(mAddress);
                mAddressImg.setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                mAddressCardView.setVisibility(View.GONE);
            }
            if (mEmail != null && mEmail.length() > 0) {
                mEmailCardView.setVisibility(View.VISIBLE);
                mEmailImg.setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
                setupEmailCard(mEmail);
            } else {
                mEmailCardView.setVisibility(View.GONE);
            }

            // With a photo URL, both the round profile picture and the backdrop load it; without
            // one, only the profile picture gets the bundled contact_image drawable.
            if (mPhotoUrl != null) {
                Glide
                        .with(mActivity)
                        .load(mPhotoUrl)
                        .placeholder(R.drawable.contact_image)
                        .into(mContactProfileImage);
                Glide
                        .with(mContext)
                        .load(mPhotoUrl)
                        .into(mContactBackDrop);

            } else {
                Glide.with(mActivity)
                        .load(R.drawable.contact_image)
                        .into(mContactProfileImage);
            }

        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged, and the screen keeps its current
            // contents.
            e.printStackTrace();
        }
    }

    /**
     * Handles the structured reply, using only the first element of "data" and, from it, the first
     * phone, the first address and the first internet address. All three arrays must be present,
     * because getJSONArray throws JSONException for a missing key, and the whole screen update is
     * then skipped.
     */
    @Override
    public void requestCallback(String results) {
        try {
            JSONObject jsonObject = new JSONObject(results);

            JSONArray dataArray = jsonObject.getJSONArray("data");
            JSONObject data = dataArray.getJSONObject(0);
            JSONArray phoneArray = data.getJSONArray("phones");
            // optJSONObject(0) gives null on an empty array; the length checks below keep these
            // objects from being used in that case.
            JSONObject firstPhone = phoneArray.optJSONObject(0);

            JSONArray addressArray = data.getJSONArray("addresses");
            JSONObject firstAddress = addressArray.optJSONObject(0);

            JSONArray internetArray = data.getJSONArray("internetAddresses");

            mName = data.optString("name");

            if (phoneArray.length() > 0) {
                numbertype = firstPhone.optString("numberType");
                operator = firstPhone.optString("carrier");

            }

            if (addressArray.length() > 0) {
                // City and street are joined with a comma; city "Springfield" and address "Main
                // Street" give "Springfield, Main Street".
                mAddress = firstAddress.optString("city") + ", " + firstAddress.optString("address");
            }

            if (internetArray.length() > 0) {

                JSONObject internetZeroIndex = internetArray.getJSONObject(0);

                // Only an email entry at the first position is taken; other services, and emails
                // at later positions, are ignored.
                if (internetZeroIndex.optString("service").contentEquals("email")) {
                    mEmail = internetZeroIndex.optString("id");
                }

            }



            // The display steps from here on match the two-argument callback, now working on the
            // fields parsed above.
            mContactProfileName.setText(mName);
            mContactBackDrop.setColorFilter(getResources().getColor(R.color.masktransparent), PorterDuff.Mode.DARKEN);
            if (operator != null || numbertype != null) {
                mContactOper.setText(numbertype + " - " + operator);
            }
            if (mAddress != null && mAddress.length() > 0) {
                mAddressCardView.setVisibility(View.VISIBLE);
                mAddressTxtView.setText(mAddress);
                mAddressImg.setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                mAddressCardView.setVisibility(View.GONE);
            }
            if (mEmail != null && mEmail.length() > 0) {
                mEmailCardView.setVisibility(View.VISIBLE);
                mEmailImg.setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
                setupEmailCard(mEmail);
            } else {
                mEmailCardView.setVisibility(View.GONE);
            }

            // The photo URL is read from "image" only here, after the cards have been filled.
            mPhotoUrl = data.optString("image", null);
            if (mPhotoUrl != null) {
                Glide
                        .with(mActivity)
                        .load(mPhotoUrl)
                        .placeholder(R.drawable.contact_image)
                        .into(mContactProfileImage);
                Glide
                        .with(mContext)
                        .load(mPhotoUrl)
                        .into(mContactBackDrop);

            } else {
                Glide.with(mActivity)
                        .load(R.drawable.contact_image)
                        .into(mContactProfileImage);
            }
        } catch (JSONException e) {
            // A malformed reply or a missing array ends up here, and nothing after the failing
            // step is shown.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        if (mAdView != null)
            mAdView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mAdView != null)
            mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
