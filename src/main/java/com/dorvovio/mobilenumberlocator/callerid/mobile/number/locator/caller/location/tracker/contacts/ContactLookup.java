/*
 * Looks up contact data rows whose display name exactly equals the given name and keeps only rows
 * whose MIME type is in MessagingMimeTypes.profileMimeTypes. Kept rows are grouped by account
 * type, one CallLogGroup per type, and each row becomes a CallRecord. The model fields are reused
 * for other data: timestamp holds the row _ID, name the contact ID, number the account type,
 * summary the MIME type and address the DATA3 value or a fixed label. Returns null when the query
 * gives no cursor or no rows, and an empty list when rows exist but none pass the filter.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.CallLogGroup;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.CallRecord;

import java.util.ArrayList;
import java.util.List;

public class ContactLookup {

    public static List<CallLogGroup> findContactsByName(Context context, String name) {
        Cursor contactCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, // table
                new String[]{
                        ContactsContract.Data._ID,
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.RawContacts.ACCOUNT_TYPE,
                        ContactsContract.Data.DATA3,
                },
                ContactsContract.Data.DISPLAY_NAME + " = ? ",
                new String[]{name},
                null); // order
        // A null cursor means the query could not run, for example when the provider is
        // unavailable; callers must handle null as well as an empty list.
        if (contactCursor == null) {
            return null;
        }

        int count = contactCursor.getCount();
        // The cursor is closed before this early return; the other exit closes it after the loop.
        if (count == 0) {
            contactCursor.close();
            return null;
        }

        // Messaging-app data rows are grouped by their account type.
        List<CallLogGroup> results = new ArrayList<>();

        while (contactCursor.moveToNext()) {
            long id = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Data._ID));
            String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            String number = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.DATA3));
            String accountType = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
            String mimetype = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

            // Validate the entry
            if (mimetype == null
                    || !MessagingMimeTypes.profileMimeTypes.contains(mimetype)
                    || accountType == null
                    || (number == null && !accountType.equals("com.google.android.apps.fireball")))
                continue;

            // Linear search by subtitle, which holds the account type; with account types A, B, A
            // in cursor order the result is two groups, with A holding two records in the order
            // they were read.
            int size = results.size();
            boolean found = false;
            int i = 0;
            for (; i < size; i++)
                if (accountType.equals(results.get(i).getSubtitle())) {
                    found = true;
                    break;
                }
            if (found) {
                CallLogGroup contactGroup = results.get(i);
                List<CallRecord> items = results.get(i).getItems();
                CallRecord child = new CallRecord();
                child.setTimestamp(id);
                child.setName(contactId);
                child.setNumber(accountType);
                child.setSummary(mimetype);
                // Rows of this MIME type get a fixed address label instead of DATA3, which may be
                // null for them.
                if (mimetype != null && mimetype.equals("vnd.android.cursor.item/com.google.android.apps.fireball.profile")) {
                    child.setAddress("Allo Profile");
                    child.setType(-1);
                    items.add(child);

                    contactGroup.setItems(items);
                    continue;
                }
                child.setAddress(number);
                child.setType(-1);
                items.add(child);

                contactGroup.setItems(items);
            } else {
                CallLogGroup contactGroup = new CallLogGroup();
                contactGroup.setTimestamp(id);
                contactGroup.setSubtitle(accountType);
                // The count is set to -1 here and never updated, so it does not reflect how many
                // records the group holds.
                contactGroup.setCount(-1);

                List<CallRecord> items = new ArrayList<>();
                CallRecord child = new CallRecord();
                child.setTimestamp(id);
                child.setName(contactId);
                child.setNumber(accountType);
                child.setSummary(mimetype);
                if (mimetype != null && mimetype.equals("vnd.android.cursor.item/com.google.android.apps.fireball.profile")) {
                    child.setAddress("Allo Profile");
                    child.setType(-1);
                    items.add(child);

                    contactGroup.setItems(items);
                    results.add(contactGroup);
                    continue;
                }
                child.setAddress(number);
                child.setType(-1);
                items.add(child);

                contactGroup.setItems(items);
                results.add(contactGroup);
            }
        }
        // Results keep the cursor's order, since the query gives no sort order.
        contactCursor.close();
        return results;
    }
}
