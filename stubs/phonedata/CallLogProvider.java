// Stand-in for the phone's call log (content://call_log/calls), which the host lacks: calls kept in SQLite.
package phonedata;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;

import java.util.List;

public class CallLogProvider extends SqlProvider {
    public static final String AUTHORITY = CallLog.AUTHORITY;

    @Override
    String[] schema() {
        return new String[]{"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER,"
                + " numberlabel TEXT, countryiso TEXT, geocoded_location TEXT, data_usage INTEGER,"
                + " subscription_component_name TEXT, subscription_id TEXT, is_read INTEGER DEFAULT 0,"
                + " presentation INTEGER DEFAULT 1)"};
    }

    @Override
    Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && path.get(0).equals("calls")) {
            return new Target("calls", "calls", null);
        }
        if (path.size() == 2 && path.get(0).equals("calls") && path.get(1).matches("\\d+")) {
            return new Target("calls", "calls", "_id = ?", path.get(1));
        }
        // Only calls and calls/# are served; other paths, such as the platform's calls/filter/
        // URIs, throw here.
        throw unknown(uri);
    }

    @Override
    void defaults(Uri uri, ContentValues values) {
        if (!values.containsKey(CallLog.Calls.DATE)) {
            values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        }
    }

    @Override
    String defaultSortOrder() {
        return CallLog.Calls.DEFAULT_SORT_ORDER;
    }
}
