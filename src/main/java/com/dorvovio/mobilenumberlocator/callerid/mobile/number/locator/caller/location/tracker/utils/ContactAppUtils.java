/*
 * Looks up phone-book data and installed-app metadata through Android's content resolver and
 * package manager. getContactInfo matches a number against the contacts provider. It returns the
 * contact's display name as key and the best photo URI it can find as value, trying the lookup
 * row's photo URI, then the full-size display photo, then the stored photo blob, then the
 * thumbnail. getAppIcon and getAppLabel resolve a package name and return null when it cannot be
 * resolved.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.KeyValue;

import java.io.InputStream;

public class ContactAppUtils {

    /**
     * Returns null for an invalid number, a null context, or a number whose lookup yields rows but
     * no display name.
     */
    public static KeyValue getContactInfo(Context context, String caller_number){

        if(AppUtils.isInvalidPhoneNumber(caller_number) || context == null){
            return null;
        }
        KeyValue contactInfo = new KeyValue();

        Uri uri;

        uri= Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(caller_number));

            //fetch contacts from phone
        if(uri!=null){

            // This sentinel means no contact row was read. It parses to the same long as the
            // literal checked below, which then skips both photo lookups.
            String contactID="-1111111111";

            String thumb_uri = null;

            Cursor c = context.getContentResolver().query(uri,
                    new String[] { ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.PhoneLookup._ID,ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,ContactsContract.Contacts.PHOTO_URI },
                    null,
                    null,
                    null);
            if (c != null) {

                String photo_uri = null;

                String contactName = null;

                // When several contacts match the number, each row overwrites the previous values,
                // so the last row's data is used.
                while (c.moveToNext()) {
                    contactID=c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    contactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    thumb_uri = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    photo_uri = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI));
                }
                c.close();

                if(contactName == null)
                    return null;

                contactInfo.setKey(contactName);

                // A photo URI taken directly from the lookup row ends the search early and skips
                // the slower photo probes.
                if(photo_uri != null) {
                    contactInfo.setValue(photo_uri);
                    return contactInfo;
                }
            }

            boolean withPhoto=false;

            Uri inputPhotoUri = null;

            // If the query returned no cursor, contactID is still the sentinel. The photo lookups
            // are then skipped, and the result comes back without setKey having been called.
            long IDfromDB = Long.parseLong(contactID);

            if(IDfromDB!=-1111111111){

                uri= ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,IDfromDB);

                inputPhotoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

                try{
                    // Opening the display photo only proves that it exists. A missing photo or a
                    // null descriptor throws into the catch below and leaves withPhoto false.
                    AssetFileDescriptor afd=context.getContentResolver().openAssetFileDescriptor(inputPhotoUri, "r");
                    InputStream is = afd.createInputStream();
                    if(is!=null){
                        withPhoto=true;
                        is.close();
                    }
                    try{
                        afd.close();	}catch(Exception e){}

                }catch(Exception e){ withPhoto=false; }

                // no full-size photo, fall back to the photo blob stored with the contact
                if(withPhoto==false) {

                    try {
                        // Here uri changes from the contact to its photo subdirectory. That URI
                        // becomes the value only if its first row holds a non-null photo blob.
                        uri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        Cursor photoCursor = context.getContentResolver().query(uri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

                        if (photoCursor != null) {
                            if (photoCursor.moveToFirst() && photoCursor.getBlob(0) != null) {
                                inputPhotoUri=uri;
                                withPhoto=true;
                            }
                            if (photoCursor != null) {
                                photoCursor.close();
                            }
                        }
                    }catch (Exception e){}

                }
            }

            if(withPhoto==true &&  inputPhotoUri != null){
                contactInfo.setValue(inputPhotoUri.toString());
            }else{
                // Without a usable full-size or blob photo, the thumbnail URI from the lookup row
                // is used, and it may be null.
                contactInfo.setValue(thumb_uri);
            }

            return contactInfo;
        }
        return null;
    }

    /**
     * Returns null when the package is not installed or the lookup fails, after printing the stack
     * trace.
     */
    public static Drawable getAppIcon(Context context, String packageName){

        Drawable icon = null;
        try{
        icon = context.getPackageManager().getApplicationIcon(packageName);
        }catch(Exception e){
            e.printStackTrace();
        }

        return icon;
    }

    /**
     * Loads the application's label through the package manager and returns null when the lookup
     * fails.
     */
    public static String getAppLabel(Context context, String packageName){

        String label = null;
        PackageManager pm = context.getPackageManager();
        try{
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = ai.loadLabel(pm).toString();
        }catch(Exception e){
            e.printStackTrace();
        }

        return label;
    }
}
