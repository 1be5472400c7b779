// Stand-in for the phone's contacts provider (content://com.android.contacts), which the host lacks: raw contacts and their data rows in SQLite.
package phonedata;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Each raw contact is its own contact (contact _id = raw contact _id, lookup key = that id). Fill it the
 * standard way: insert a RawContacts row, then Data rows with raw_contact_id and mimetype (StructuredName
 * data1 gives the display name; Phone data1/data2; Email data1; Photo data15).
 */
public class ContactsProvider extends SqlProvider {
    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    /** The rows of a contact's data of one kind, for the views below. */
    private static String kind(String mimetype) {
        return "FROM data WHERE raw_contact_id = r._id AND mimetype = '" + mimetype + "'";
    }

    @Override
    String[] schema() {
        // Deleting a raw contact here removes it and, through the trigger, its data rows at once,
        // whereas the platform only flags it deleted unless the caller is a sync adapter.
        return new String[]{
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
                        + " account_name TEXT, starred INTEGER DEFAULT 0)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                        + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12,"
                        + " data13, data14, data15 BLOB)",
                "CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts"
                        + " BEGIN DELETE FROM data WHERE raw_contact_id = OLD._id; END",
                "CREATE VIEW contacts AS SELECT *,"
                        + " CASE WHEN photo_id IS NULL THEN NULL ELSE 'content://" + AUTHORITY + "/contacts/' || _id"
                        + " || '/display_photo' END AS photo_uri,"
                        + " CASE WHEN photo_id IS NULL THEN NULL ELSE 'content://" + AUTHORITY + "/contacts/' || _id"
                        + " || '/photo' END AS photo_thumb_uri"
                        + " FROM (SELECT r._id AS _id, CAST(r._id AS TEXT) AS lookup, r.starred AS starred,"
                        + " COALESCE((SELECT data1 " + kind(StructuredName.CONTENT_ITEM_TYPE) + " AND data1 IS NOT NULL LIMIT 1),"
                        + " (SELECT data1 " + kind(Phone.CONTENT_ITEM_TYPE) + " ORDER BY _id LIMIT 1),"
                        + " (SELECT data1 " + kind(Email.CONTENT_ITEM_TYPE) + " ORDER BY _id LIMIT 1)) AS display_name,"
                        + " EXISTS (SELECT 1 " + kind(Phone.CONTENT_ITEM_TYPE) + ") AS has_phone_number,"
                        + " (SELECT _id " + kind(Photo.CONTENT_ITEM_TYPE) + " AND data15 IS NOT NULL LIMIT 1) AS photo_id"
                        + " FROM raw_contacts r)",
                "CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name AS display_name,"
                        + " c.lookup AS lookup, c.starred AS starred, c.has_phone_number AS has_phone_number,"
                        + " c.photo_id AS photo_id, c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri,"
                        + " r.account_type AS account_type, r.account_name AS account_name"
                        + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = d.raw_contact_id",
                // min_match: the number without separators, at most its last 10 digits (see key()).
                "CREATE VIEW phone_lookup AS SELECT contact_id AS _id, contact_id, _id AS data_id, display_name,"
                        + " data1 AS number, data2 AS type, data3 AS label, data4 AS normalized_number, lookup, starred,"
                        + " has_phone_number, photo_id, photo_uri, photo_thumb_uri,"
                        + " substr(replace(replace(replace(replace(replace(replace(data1, ' ', ''), '-', ''), '(', ''),"
                        + " ')', ''), '.', ''), '+', ''), -10) AS min_match"
                        + " FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'"};
    }

    /** What phone_lookup's min_match holds for a number. */
    private static String key(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static boolean isId(List<String> path, int index) {
        return path.size() > index && path.get(index).matches("\\d+");
    }

    /** The mimetype of data/phones and data/emails, else null. */
    private static String dataKind(List<String> path) {
        String kind = path.size() > 1 ? path.get(1) : "";
        return kind.equals("phones") ? Phone.CONTENT_ITEM_TYPE : kind.equals("emails") ? Email.CONTENT_ITEM_TYPE : null;
    }

    @Override
    Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String table = path.isEmpty() ? "" : path.get(0);
        int size = path.size();
        if (table.equals("contacts") && size == 1) {
            return new Target("contacts", "raw_contacts", null);
        }
        if (table.equals("contacts") && size == 2 && isId(path, 1)) {
            return new Target("contacts", "raw_contacts", "_id = ?", path.get(1));
        }
        if (table.equals("contacts") && size == 3 && isId(path, 1) && path.get(2).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
            return new Target("view_data", null, "contact_id = ? AND mimetype = ?", path.get(1), Photo.CONTENT_ITEM_TYPE);
        }
        if (table.equals("raw_contacts") && (size == 1 || (size == 2 && isId(path, 1)))) {
            return size == 1 ? new Target("raw_contacts", "raw_contacts", null)
                    : new Target("raw_contacts", "raw_contacts", "_id = ?", path.get(1));
        }
        if (table.equals("data") && (size == 1 || (size == 2 && isId(path, 1)))) {
            return size == 1 ? new Target("view_data", "data", null)
                    : new Target("view_data", "data", "_id = ?", path.get(1));
        }
        String kind = table.equals("data") ? dataKind(path) : null;
        if (kind != null && (size == 2 || (size == 3 && isId(path, 2)))) {
            return size == 2 ? new Target("view_data", "data", "mimetype = ?", kind)
                    : new Target("view_data", "data", "mimetype = ? AND _id = ?", kind, path.get(2));
        }
        if (table.equals("phone_lookup") && size == 2) {
            // Matching is exact on the last ten digits, or on all of them if there are fewer: +91
            // 98765-43210 and 098765 43210 both key as 9876543210. The platform compares numbers
            // loosely, from fewer trailing digits, so it can match where this exact comparison
            // does not.
            return new Target("phone_lookup", null, "min_match = ?", key(path.get(1)));
        }
        // Paths the platform also serves, such as contacts/lookup/, contacts/filter/ and
        // data/phones/filter/, throw here.
        throw unknown(uri);
    }

    @Override
    void defaults(Uri uri, ContentValues values) {
        String kind = uri.getPathSegments().get(0).equals("data") ? dataKind(uri.getPathSegments()) : null;
        if (kind != null) {
            values.put(ContactsContract.Data.MIMETYPE, kind);
        }
    }

    /** contacts/as_vcard/(lookup key) gives the contact as a vCard; contacts/#/photo and /display_photo its photo. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        byte[] bytes = null;
        if (path.size() == 3 && path.get(0).equals("contacts") && path.get(1).equals("as_vcard")) {
            bytes = vCard(path.get(2));
        } else if (path.size() == 3 && path.get(0).equals("contacts") && isId(path, 1)
                && (path.get(2).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY) || path.get(2).equals(ContactsContract.Contacts.Photo.DISPLAY_PHOTO))) {
            // photo and display_photo both hand out the same stored data15 bytes, whereas the
            // platform gives a thumbnail for photo and a separately kept full-size image for
            // display_photo.
            try (Cursor c = db().query("view_data", new String[]{Photo.PHOTO}, "contact_id = ? AND mimetype = ?",
                    new String[]{path.get(1), Photo.CONTENT_ITEM_TYPE}, null, null, null)) {
                bytes = c.moveToFirst() ? c.getBlob(0) : null;
            }
        }
        if (bytes == null) {
            throw new FileNotFoundException("Nothing at " + uri);
        }
        try {
            return asFile(bytes);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }

    private byte[] vCard(String lookupKey) {
        try (Cursor c = db().query("view_data", new String[]{"display_name", "mimetype", "data1", "data2", "data3"},
                "lookup = ?", new String[]{lookupKey}, null, null, "_id")) {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
            card.append("FN:").append(escape(c.getString(0))).append("\r\n");
            String n = "N:" + escape(c.getString(0)) + ";;;;\r\n";
            StringBuilder lines = new StringBuilder();
            do {
                String mimetype = c.getString(1);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    n = "N:" + escape(c.getString(4)) + ";" + escape(c.getString(3)) + ";;;\r\n";
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    int type = c.isNull(3) ? 0 : c.getInt(3);
                    String label = type == Phone.TYPE_HOME ? "HOME" : type == Phone.TYPE_MOBILE ? "CELL"
                            : type == Phone.TYPE_WORK ? "WORK" : "VOICE";
                    lines.append("TEL;TYPE=").append(label).append(':').append(escape(c.getString(2))).append("\r\n");
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    lines.append("EMAIL:").append(escape(c.getString(2))).append("\r\n");
                }
            } while (c.moveToNext());
            return card.append(n).append(lines).append("END:VCARD\r\n").toString().getBytes(StandardCharsets.UTF_8);
        }
    }
}
