/*
 * Rebuilds the stored contact table from the device address book on a background thread, and tags
 * each phone number with a looked-up location and carrier. The constructor creates handles to two
 * databases. loadContacts wipes the contact table, then walks every contact in display-name order,
 * gathering its emails, postal address and distinct phone numbers into UserProfile objects that it
 * writes out in batches. For each number it calls getPhoneLocation, which returns a label and
 * leaves a region or country name in the shared carrier field; loadContacts reads that field right
 * after the call. onPostExecute publishes the outcome through two static flags and closes both
 * databases.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.contactlookup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.StateCodeDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.UserProfile;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device contacts, resolves location and carrier for each phone number
 * and saves them to the contact database in batches.
 */
public class ContactLookupTask extends AsyncTask<String, Void, Boolean> {

    private Activity activity;
    private Context context;
    /**
     * Buffer of profiles waiting to be inserted; it is flushed and cleared once it passes 50
     * entries, and again after the last contact.
     */
    private ArrayList<UserProfile> contacts;
    /**
     * Side output of getPhoneLocation: after each call it holds the circle, state or country name
     * found, or "Unknown", and loadContacts copies it into the profile's state.
     */
    private String carrier;
    /**
     * Also written by getPhoneLocation (a landline city name, empty, or null); inside loadContacts
     * a local variable of the same name hides it.
     */
    private String city;
    private CallerDatabase contactDb;
    private final boolean enabled = false;
    /**
     * Read by loadContacts to refuse a second run on this instance while one is in progress.
     */
    private int status = 0;
    private int STATE_RUNNING = 1;
    private int STATE_FINISHED = 2;
    /**
     * Static, so every instance shares it; onPreExecute sets it to true and onPostExecute sets it
     * to false whatever the result.
     */
    public static boolean isLoading = true;
    /**
     * Set by onPostExecute to the inverse of the load result.
     */
    public static boolean isError;
    private StateCodeDatabase carrierDb;
    /**
     * Holds the last label that getPhoneLocation produced.
     */
    private String callType;

    /**
     * Both database objects are built from the activity here but opened lazily through
     * getWritableDb, only when a lookup or an insert first needs them.
     */
    public ContactLookupTask(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.contacts = new ArrayList<UserProfile>();
        carrierDb = new StateCodeDatabase(activity);
        contactDb = new CallerDatabase(activity);
    }

    @Override
    protected void onPreExecute() {
        isLoading = true;
    }

    @SuppressWarnings("unused")
    @Override
    protected void onPostExecute(final Boolean success) {
        // success comes from loadContacts, so false covers an empty contact list, a refused
        // re-entry and any caught exception alike.
        if (success) {
            isLoading = false;
            isError = false;
        } else {
            isLoading = false;
            isError = true;
        }
        // The isOpened checks matter because either database may never have been opened; for
        // example, carrierDb opens only when some contact has a phone number.
        if (carrierDb != null && carrierDb.isOpened()) {
            carrierDb.close();
        }
        if (contactDb != null && contactDb.isOpened()) {
        	contactDb.close();
        }
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        // All the work is delegated to loadContacts, and its Boolean becomes the argument of
        // onPostExecute.
        return loadContacts(args);
    }

    @SuppressLint("DefaultLocale")
    protected Boolean loadContacts(final String... args) {
        try {
            // A second call on the same instance while the first is running returns false at once,
            // so the same contacts are not loaded twice.
            if (status == STATE_RUNNING) {
                return false;
            }
            status = STATE_RUNNING;
            // Deletes every row of the contact table first, so each run replaces the stored
            // contacts instead of adding to them.
            contactDb.deleteRows("contactTable", null, null);
            contacts.clear();
            @SuppressWarnings("ResourceType")
            Cursor phones = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, null, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            // An absent or empty contacts cursor makes the method return false.
            if (phones != null && phones.getCount() != 0) {
                if (phones.getCount() > 0 && phones.moveToFirst()) {
                    contacts.clear();
                    do {
                        // The contact id is the selection argument for the email, address and
                        // phone queries below, and it is stored in the profile's label.
                        final String id = phones.getString(phones
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        final String name = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        String thumbPath = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                        // The full photo URI is preferred later; the thumbnail URI is used only
                        // when this one is null.
                        String photoPath = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                        // *** email ***
                        final Cursor emails = context
                                .getContentResolver()
                                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                                + " = ?",
                                        new String[] { id }, null);
                        String eMail = null;
                        if (emails != null && emails.moveToFirst()) {
                            do {
                                String emailAddress = emails
                                        .getString(emails
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                if (emailAddress != null) {
                                    if (emailAddress.length() > 0) {
                                        // Only non-empty values containing an at sign are kept.
                                        // Each is suffixed with a fixed marker string and
                                        // appended, so two addresses end up as the first, the
                                        // marker, the second, the marker.
                                        if (emailAddress.contains("@")) {
                                            emailAddress = emailAddress + "1X12X123X";
                                            eMail = eMail != null ? eMail + emailAddress : emailAddress;
                                        }
                                    }
                                }
                            } while (emails.moveToNext());
                            if (AppUtils.debugEnabled){
                                Log.e(AppUtils.logTag, "email: " + eMail);
                            }
                            emails.close();
                        }
                        // Closes a cursor that returned no rows, since the block above closes only
                        // cursors it could move into.
                        if (emails != null && !emails.isClosed())
                            emails.close();

                        // ***** address ****
                        final Cursor addresses = context
                                .getContentResolver()
                                .query(ContactsContract.Data.CONTENT_URI,
                                        null, ContactsContract.Data.CONTACT_ID
                                                + " = ? AND " + ContactsContract.Data.MIMETYPE
                                                + " = ?",
                                        new String[] {
                                                id,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE },
                                        null);

                        String addStr = "";
                        String address1 = null, city = null, region = null, country = null, postCode = null;
                        // Every postal row overwrites the same variables, so only the fields of
                        // the last address row are used.
                        if (addresses != null && addresses.moveToFirst()) {
                            do {
                                final String typelabel = addresses
                                        .getString(addresses
                                                .getColumnIndex(ContactsContract.Data.DATA5));
                                address1 = addresses
                                        .getString(addresses
                                                .getColumnIndex(ContactsContract.Data.DATA4));
                                city = addresses
                                        .getString(addresses
                                                .getColumnIndex(ContactsContract.Data.DATA7));
                                region = addresses
                                        .getString(addresses
                                                .getColumnIndex(ContactsContract.Data.DATA8));
                                postCode = addresses
                                        .getString(addresses
                                                .getColumnIndex(ContactsContract.Data.DATA9));
                                country = addresses
                                        .getString(addresses
                                                .getColumnIndex(ContactsContract.Data.DATA10));
                                addresses
                                        .getString(addresses
                                                .getColumnIndex(ContactsContract.Data.DATA2));
                            } while (addresses.moveToNext());
                            addresses.close();
                            // Parts are joined as street, then city, then a newline and region,
                            // then country, then " - " and postcode; null or empty parts are left
                            // out. For example "12 Main St", "Pune", "MH", "India", "411001" gives
                            // "12 Main StPune\nMHIndia - 411001".
                            if (address1 != null && address1.length() > 0) {
                                addStr = address1;
                            }
                            if (city != null && city.length() > 0) {
                                addStr += city;
                            }
                            if (region != null && region.length() > 0) {
                                addStr += "\n" + region;
                            }
                            if (country != null && country.length() > 0) {
                                addStr += country;
                            }
                            if (postCode != null && postCode.length() > 0) {
                                addStr += " - " + postCode;
                            }
                        }
                        if (addresses != null && !addresses.isClosed())
                            addresses.close();

                        // *** phoneNumber ****
                        if (Integer
                                .parseInt(phones.getString(phones
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                            // Raw numbers already taken for this contact; a new number that
                            // PhoneNumberUtils.compare considers equal to one of them is skipped.
                            List<String> numbersAdded = new ArrayList<String>();

                            final Cursor pCur = context
                                    .getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                    + " = ?", new String[] { id },
                                            null);
                            if (pCur != null && pCur.moveToFirst()) {
                                do {
                                    final UserProfile userProfile = new UserProfile();
                                    String phone = pCur
                                            .getString(pCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    boolean itemAdded = false;
                                    int sizeFor = numbersAdded != null ? numbersAdded
                                            .size() : 0;
                                    for (int i = 0; i < sizeFor; i++) {
                                        String pNumber = numbersAdded.get(i);
                                        if (PhoneNumberUtils.compare(phone,
                                                pNumber)) {
                                            itemAdded = true;
                                            break;
                                        }
                                    }
                                    if (!itemAdded) {
                                        userProfile.setName(name);
                                        // The raw form is recorded before dashes and whitespace
                                        // are stripped, so later comparisons run against the
                                        // number as stored in the contacts.
                                        numbersAdded.add(phone);
                                        if (phone != null) {
                                            // Removes dashes, then all whitespace: "98123 45-678"
                                            // becomes "9812345678". This cleaned form is both
                                            // stored and looked up.
                                            phone = phone.replaceAll("-", "");
                                            if (phone != null) {
                                                phone = phone.replaceAll("\\s",
                                                        "");
                                            }
                                        }
                                        userProfile.setPhone(phone);
                                        if (eMail != null) {
                                            // The profile's setters carry these values as they
                                            // stand: the joined emails go into type, the contact
                                            // id into label, the address into email and, below,
                                            // the phone type code into notes.
                                            userProfile.setType(eMail);
                                        } else {
                                            userProfile.setType("");
                                        }
                                        userProfile.setLabel(id);
                                        if (addStr != null
                                                && addStr.length() > 0) {
                                            userProfile.setEmail(addStr);
                                        } else {
                                            userProfile.setEmail("");
                                        }
                                        if (photoPath != null) {
                                            userProfile.setPhotoUri(photoPath);
                                        } else {
                                            userProfile.setPhotoUri(thumbPath);
                                        }
                                        userProfile.setNotes(pCur
                                                .getString(pCur
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                                        // getPhoneLocation must run before carrier is read below,
                                        // because it overwrites carrier for this number; a null or
                                        // empty label is stored as "Unknown".
                                        final String location = getPhoneLocation(phone);
                                        if (location != null) {
                                            if (!location.equalsIgnoreCase("")) {
                                                userProfile.setNetwork(location);
                                            } else {
                                                userProfile.setNetwork("Unknown");
                                            }
                                        } else {
                                            userProfile.setNetwork("Unknown");
                                        }
                                        // carrier can be null when a looked-up table column is
                                        // null, so both null and empty map to "Unknown".
                                        if (carrier != null) {
                                            if (!carrier.equalsIgnoreCase("")) {
                                                userProfile.setState(carrier);
                                            } else {
                                                userProfile
                                                        .setState("Unknown");
                                            }
                                        } else {
                                            userProfile.setState("Unknown");
                                        }
                                        contacts.add(userProfile);
                                    }
                                } while (pCur.moveToNext());
                                numbersAdded.clear();
                                pCur.close();
                            }
                            // Same empty-cursor close as for emails and addresses.
                            if (pCur != null && !pCur.isClosed())
                                pCur.close();
                        }

                        // Checked after each contact, so a batch holds at least 51 profiles, and
                        // more when one contact adds several numbers; with 50 buffered, a contact
                        // with three numbers triggers an insert of 53.
                        if (contacts.size() > 50) {
                            // The contact database is opened only when there is something to
                            // insert.
                            if (!contactDb.isOpened()){
                            	contactDb.getWritableDb();
                            }
                            contactDb.insertContacts(contacts);
                            contacts.clear();
                        }
                    } while (phones.moveToNext());
                    phones.close();
                }
                // Writes whatever remains below the batch threshold after the last contact.
                if (contacts.size() > 0) {
                    if (!contactDb.isOpened()){
                    	contactDb.getWritableDb();
                    }
                    contactDb.insertContacts(contacts);
                    contacts.clear();
                }
                if (phones != null && !phones.isClosed())
                    phones.close();
                // Reached only when the contact cursor had rows.
                status = STATE_FINISHED;
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception during the load is caught here, and printed only when debugging is on.
            // The method then falls through to mark the run finished and return false, and
            // profiles still in the buffer are not inserted.
            if (AppUtils.debugEnabled)
                e.printStackTrace();
        }
        status = STATE_FINISHED;
        return false;
    }

    /**
     * Classifies a phone number and returns a label. Indian numbers give an operator name or
     * "Landline", matched 140-prefixed numbers give "TeleMark", matched foreign numbers give
     * "World", and others give "Unknown". A USA miss returns null, as does any exception. As a
     * side effect it sets carrier (and city for landlines), which the caller reads afterwards.
     */
    private String getPhoneLocation(String phone) {
        String retVal = null;
        try {
            String number = phone;
            // The lookup database is opened on the first call and stays open until onPostExecute
            // closes it.
            if (!carrierDb.isOpened()){
                carrierDb.getWritableDb();
            }
            // Reset on every call so a value from the previous number does not carry over to this
            // one.
            carrier = "Unknown";
            city = "";
            if (phone != null) {
                // Numbers shorter than seven characters are not looked up at all.
                if (phone.length() < 7) {
                    carrier = "Unknown";
                    return "Unknown";
                }
            }
            String country = null;
            try {
                if (phone != null) {
                    // "+91" marks India and drops those three characters. Any other "+" or a "00"
                    // start marks a foreign number. A single leading "0" marks India and drops
                    // that zero. Anything else is taken as Indian as is. For example
                    // "+919812345678" becomes India with "9812345678", while "00442071234567"
                    // becomes other.
                    phone = phone.replaceAll(" ", "").replaceAll("-", "");
                    number = phone;
                    if (phone.startsWith("+91")) {
                        country = "India";
                        number = phone.substring(3);
                    } else if (phone.startsWith("+") || phone.startsWith("00")
                            || phone.startsWith("+1")) {
                        country = "other";
                    } else if (phone.startsWith("0")) {
                        country = "India";
                        number = phone.substring(1);
                    } else {
                        country = "India";
                    }
                }
            } catch (Exception e) {
                carrier = "Unknown";
                return "Unknown";
            }
            if (number == null) {
                carrier = "Unknown";
                return "Unknown";
            }
            // Indian numbers need more than nine characters after prefix removal; shorter ones
            // fall to the last branch and yield "Unknown".
            if (number != null && country.equals("India") && (number.length()
                    > 9)) {
                // The regex strips leading zeros but keeps a lone zero. Non-word characters are
                // then removed, and the first four characters become the series key, so
                // "9812345678" gives series "9812".
                number = number.replaceFirst("^0+(?!$)", "");
                String code = number.replaceAll("\\W", "").trim();
                String series = code.substring(0, 4);
                // Numbers beginning "140" are first matched on their six-character prefix, so
                // "1409876543" looks up "140987". A hit returns "TeleMark" at once, with the
                // circle in carrier.
                if (number.startsWith("140") && number.length() > 5) {
                    Cursor telemarketerCursor = carrierDb.queryWithArg("msccodes", "series = ? ", number.substring(0, 6));
                    if (telemarketerCursor != null && telemarketerCursor.moveToFirst()) {
                        String teleCircleTmp = telemarketerCursor.getString(telemarketerCursor
                                .getColumnIndexOrThrow("telecomcircle"));
                        String operatorTmp = telemarketerCursor
                                .getString(telemarketerCursor.getColumnIndexOrThrow("operators"));
                        retVal = "TeleMark";
                        callType = retVal;
                        carrier = teleCircleTmp ;
                        telemarketerCursor.close();
                        return retVal;
                    }
                }
                // All four queries run up front: the four-digit series against mobile codes, and
                // the first two, three and four digits against STD codes.
                Cursor seriesCursor = carrierDb.queryWithArg("msccodes", "series = ? ", series);
                Cursor twoDigitStdCursor = carrierDb.queryWithArg("stdcode", "code = ? ", series.substring(0, 2));
                Cursor threeDigitStdCursor = carrierDb.queryWithArg("stdcode", "code = ? ", series.substring(0, 3));
                Cursor fourDigitStdCursor = carrierDb.queryWithArg("stdcode", "code = ? ", series);

                String teleCircle = null;
                String operator = null;
                String cityName = null;
                String districtName = null;
                String stateName = null;
                char operatorDigit = ' ';
                if (seriesCursor != null && seriesCursor.moveToFirst()) {
                    teleCircle = seriesCursor.getString(seriesCursor
                            .getColumnIndexOrThrow("telecomcircle"));
                    operator = seriesCursor.getString(seriesCursor
                            .getColumnIndexOrThrow("operators"));
                    int cnt = seriesCursor.getCount();
                    // When the four-digit series matches several rows, a five-digit prefix query
                    // is tried. A row found there replaces the circle and operator; otherwise the
                    // first match stands.
                    if (cnt > 1 && number != null) {
                        if (number.length() > 4) {
                            seriesCursor = carrierDb.queryWithArg("msccodes", "series = ? ", number.substring(0, 5));
                            if (seriesCursor != null && seriesCursor.moveToFirst()) {
                                teleCircle = seriesCursor.getString(seriesCursor
                                        .getColumnIndexOrThrow("telecomcircle"));
                                operator = seriesCursor.getString(seriesCursor
                                        .getColumnIndexOrThrow("operators"));
                            }
                        }

                    }
                    // For a mobile match, carrier holds the circle and city is cleared to null.
                    carrier = teleCircle;
                    city = null;
                } else {
                    // code for land lines
                    if (twoDigitStdCursor != null && twoDigitStdCursor.moveToFirst()) {
                        // The two-, three- and four-digit STD checks run in that order and each
                        // hit overwrites the last, so the longest matching code supplies the city,
                        // district and state; if both "11" and "112" matched, the "112" row wins.
                        cityName = twoDigitStdCursor
                                .getString(twoDigitStdCursor
                                        .getColumnIndexOrThrow("city"));
                        districtName = twoDigitStdCursor
                                .getString(twoDigitStdCursor
                                        .getColumnIndexOrThrow("district"));
                        stateName = twoDigitStdCursor
                                .getString(twoDigitStdCursor
                                        .getColumnIndexOrThrow("state"));
                        operatorDigit = number.charAt(2);
                    }
                    if (threeDigitStdCursor != null && threeDigitStdCursor.moveToFirst()) {
                        cityName = threeDigitStdCursor
                                .getString(threeDigitStdCursor
                                        .getColumnIndexOrThrow("city"));
                        districtName = threeDigitStdCursor
                                .getString(threeDigitStdCursor
                                        .getColumnIndexOrThrow("district"));
                        stateName = threeDigitStdCursor
                                .getString(threeDigitStdCursor
                                        .getColumnIndexOrThrow("state"));
                        operatorDigit = number.charAt(3);
                    }
                    if (fourDigitStdCursor != null && fourDigitStdCursor.moveToFirst()) {
                        cityName = fourDigitStdCursor
                                .getString(fourDigitStdCursor
                                        .getColumnIndexOrThrow("city"));
                        districtName = fourDigitStdCursor
                                .getString(fourDigitStdCursor
                                        .getColumnIndexOrThrow("district"));
                        stateName = fourDigitStdCursor
                                .getString(fourDigitStdCursor
                                        .getColumnIndexOrThrow("state"));
                        operatorDigit = number.charAt(4);
                    }
                    // A found city makes the label "Landline" and carrier the state; with no STD
                    // match, both carrier and the label become "Unknown".
                    if (cityName != null) {
                        operator = "Landline";
                        city = cityName;
                        carrier = stateName;
                    } else {
                        city = "";
                        carrier = "Unknown";
                        operator = "Unknown";
                    }
                }
                retVal = operator;

                if (seriesCursor != null)
                    seriesCursor.close();
                if (twoDigitStdCursor != null)
                    twoDigitStdCursor.close();
                if (threeDigitStdCursor != null)
                    threeDigitStdCursor.close();
                if (fourDigitStdCursor != null)
                    fourDigitStdCursor.close();

            } else if (number != null && number.length() > 6 && country
                    .endsWith("other")) {
                // Non-word characters, including the plus sign, are removed, and then leading
                // zeros, so "+4420..." and "0044 20..." both become "4420...".
                number = number.replaceAll("\\W", "").replaceFirst("^0+(?!$)",
                        "");
                Cursor cursorMsc = null;

                // Cleaned numbers starting with "1" take the USA branch, and all others are
                // matched against calling codes. If stripping left fewer than five characters,
                // substring throws and the outer catch returns null.
                if (!(number.substring(0, 5).startsWith("1") || number.startsWith("+1"))) {
                    String first5Digits = number.substring(0, 5);
                    // Calling codes are tried on the first two, three and five characters, and
                    // longer matches overwrite shorter ones; "442071234567" uses "44", "442" and
                    // "44207". A match sets carrier to the country name and the label to "World".
                    Cursor twoDigitIsdCursor = carrierDb.queryWithArg("isdcode", "isdcode = ? ", first5Digits.substring(0, 2));
                    Cursor threeDigitIsdCursor = carrierDb.queryWithArg("isdcode", "isdcode = ? ", first5Digits.substring(0, 3));
                    Cursor fourDigitIsdCursor = carrierDb.queryWithArg("isdcode", "isdcode = ? ", first5Digits);
                    String countryName = null;
                    String capitalName = null;
                    if (twoDigitIsdCursor != null && twoDigitIsdCursor.moveToFirst()) {
                        countryName = twoDigitIsdCursor.getString(twoDigitIsdCursor
                                .getColumnIndexOrThrow("country"));
                        capitalName = twoDigitIsdCursor.getString(twoDigitIsdCursor
                                .getColumnIndexOrThrow("capital"));
                    }
                    if (threeDigitIsdCursor != null && threeDigitIsdCursor.moveToFirst()) {
                        countryName = threeDigitIsdCursor.getString(threeDigitIsdCursor
                                .getColumnIndexOrThrow("country"));
                        capitalName = threeDigitIsdCursor.getString(threeDigitIsdCursor
                                .getColumnIndexOrThrow("capital"));
                    }
                    if (fourDigitIsdCursor != null && fourDigitIsdCursor.moveToFirst()) {
                        countryName = fourDigitIsdCursor.getString(fourDigitIsdCursor
                                .getColumnIndexOrThrow("country"));
                        capitalName = fourDigitIsdCursor.getString(fourDigitIsdCursor
                                .getColumnIndexOrThrow("capital"));
                    }
                    if (countryName != null) {
                        carrier = countryName;
                        retVal = "World";
                    } else {
                        retVal = "Unknown";
                    }
                    if (twoDigitIsdCursor != null)
                        twoDigitIsdCursor.close();
                    if (threeDigitIsdCursor != null)
                        threeDigitIsdCursor.close();
                    if (fourDigitIsdCursor != null)
                        fourDigitIsdCursor.close();
                } else {
                    // usa
                    String region4thCase = number.substring(1, 4);
                    // The three digits after the leading 1 are looked up as a series, so
                    // "12125551234" uses "212". A hit sets carrier to the circle followed by " USA
                    // " and returns "World"; a miss returns null.
                    cursorMsc = carrierDb.queryWithArg("msccodes", "series = ? ", region4thCase);
                    String teleCircleTmp, operatorTmp;
                    if (cursorMsc != null && cursorMsc.moveToFirst()) {
                        teleCircleTmp = cursorMsc.getString(cursorMsc
                                .getColumnIndexOrThrow("telecomcircle"));
                        operatorTmp = cursorMsc.getString(cursorMsc
                                .getColumnIndexOrThrow("operators"));
                        carrier = teleCircleTmp + " USA ";
                        retVal = "World";
                    } else {
                        retVal = null;
                    }
                    if (cursorMsc != null)
                        cursorMsc.close();
                }

            } else {
                // Covers Indian numbers of nine characters or fewer after prefix removal.
                retVal = "Unknown";
            }
            // callType gets the label on every normal return except the early "Unknown" exits and
            // the telemarketer return, which sets it itself.
            callType = retVal;
            return retVal;
        } catch (Exception e) {
            if (AppUtils.debugEnabled){
                e.printStackTrace();
            }
        }
        // Reached only after an exception; carrier keeps whatever value it held when the exception
        // hit, and the caller maps the null to "Unknown".
        return null;
    }
}
