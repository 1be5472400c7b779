package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.callersearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An item the Predictor searches: text values grouped by field name, plus an optional photo.
 */
public class DataItem {

    /** How a field's values are matched against a query. */
    public enum FieldType {
        /** Matched from the start of the text or of any word in it. */
        TEXT_SEPARATED,
        /** Matched anywhere in its digits. */
        NUMBER
    }

    private final Map<String, List<String>> values = new HashMap<>();
    private final String photo;

    public DataItem(String photo) {
        this.photo = photo;
    }

    protected void addValue(String field, String value) {
        List<String> list = values.get(field);
        if (list == null) {
            list = new ArrayList<>();
            values.put(field, list);
        }
        list.add(value != null ? value : "");
    }

    /** The values of a field, an empty list when it has none. */
    public List<String> getValues(String field) {
        List<String> list = values.get(field);
        return list != null ? list : new ArrayList<String>();
    }

    public String getPhoto() {
        return photo;
    }
}
