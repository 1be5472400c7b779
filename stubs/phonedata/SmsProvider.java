// Stand-in for the phone's SMS store (content://sms, sms/inbox, sms/sent), which the host lacks: messages kept in SQLite.
package phonedata;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony;

import java.util.List;

public class SmsProvider extends SqlProvider {
    public static final String AUTHORITY = "sms";

    @Override
    String[] schema() {
        return new String[]{"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT,"
                + " service_center TEXT)"};
    }

    /** The message type a box holds: inbox 1, sent 2; 0 for no box. */
    private static int box(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        return first.equals("inbox") ? Telephony.Sms.MESSAGE_TYPE_INBOX
                : first.equals("sent") ? Telephony.Sms.MESSAGE_TYPE_SENT : 0;
    }

    @Override
    Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        int box = box(uri);
        String id = path.size() == (box == 0 ? 1 : 2) ? path.get(path.size() - 1) : null;
        // Only sms, sms/inbox and sms/sent are served, each with or without a numeric id; the
        // platform's draft, outbox and conversations URIs throw here.
        if (path.size() > 2 || (box == 0 && path.size() > 1) || (id != null && !id.matches("\\d+"))) {
            throw unknown(uri);
        }
        if (box == 0) {
            return id == null ? new Target("sms", "sms", null) : new Target("sms", "sms", "_id = ?", id);
        }
        String type = String.valueOf(box);
        return id == null ? new Target("sms", "sms", "type = ?", type)
                : new Target("sms", "sms", "type = ? AND _id = ?", type, id);
    }

    @Override
    void defaults(Uri uri, ContentValues values) {
        if (box(uri) != 0) {
            values.put(Telephony.Sms.TYPE, box(uri));
        }
        if (!values.containsKey(Telephony.Sms.DATE)) {
            values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        }
    }

    @Override
    String defaultSortOrder() {
        return Telephony.Sms.DEFAULT_SORT_ORDER;
    }
}
