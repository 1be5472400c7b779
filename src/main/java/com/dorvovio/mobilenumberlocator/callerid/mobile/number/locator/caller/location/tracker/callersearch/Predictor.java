package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.callersearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the items whose fields match what the user typed. With NUMBER_KEYPAD input a typed digit
 * matches itself or any letter on its keypad key (2 = abc ... 9 = wxyz). TEXT_SEPARATED fields match from the start of
 * any word in the text, skipping spaces and punctuation; NUMBER
 * fields match the query anywhere in their dialable characters. Each item gives at most one
 * result, from the first field (in schema order) and value that matches.
 */
public class Predictor {

    public enum InputType {
        NUMBER_KEYPAD
    }

    // Keypad digit of each letter a..z.
    private static final String KEYPAD = "22233344455566677778889999";

    private final InputType inputType;
    private final LinkedHashMap<String, DataItem.FieldType> schema = new LinkedHashMap<>();
    private final List<DataItem> items = new ArrayList<>();

    public Predictor(InputType inputType) {
        this.inputType = inputType;
    }

    /** Sets the fields to search and how, in order of preference. */
    public synchronized void setSchema(LinkedHashMap<String, DataItem.FieldType> fields) {
        schema.clear();
        schema.putAll(fields);
    }

    /** Adds an item to search. */
    public synchronized void addItem(DataItem item) {
        items.add(item);
    }

    /** Returns the matching items, in the order they were added. */
    public synchronized Collection<SearchResult> search(String query) {
        List<SearchResult> results = new ArrayList<>();
        if (query == null || query.length() == 0) {
            return results;
        }
        for (DataItem item : items) {
            SearchResult result = match(item, query);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    private SearchResult match(DataItem item, String query) {
        for (Map.Entry<String, DataItem.FieldType> field : schema.entrySet()) {
            List<String> values = item.getValues(field.getKey());
            for (int i = 0; i < values.size(); i++) {
                List<Integer> positions;
                if (field.getValue() == DataItem.FieldType.NUMBER) {
                    positions = matchNumber(values.get(i), query);
                } else {
                    positions = matchText(values.get(i), query);
                }
                if (positions != null) {
                    return new SearchResult(item, field.getKey(), i, positions);
                }
            }
        }
        return null;
    }

    private static boolean isDialable(char c) {
        return (c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#';
    }

    private static List<Integer> matchNumber(String value, String query) {
        StringBuilder digits = new StringBuilder();
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < value.length(); i++) {
            if (isDialable(value.charAt(i))) {
                digits.append(value.charAt(i));
                indexes.add(i);
            }
        }
        StringBuilder wanted = new StringBuilder();
        for (int i = 0; i < query.length(); i++) {
            if (isDialable(query.charAt(i))) {
                wanted.append(query.charAt(i));
            }
        }
        int start = wanted.length() > 0 ? digits.indexOf(wanted.toString()) : -1;
        if (start < 0) {
            return null;
        }
        return new ArrayList<>(indexes.subList(start, start + wanted.length()));
    }

    private List<Integer> matchText(String value, String query) {
        for (int start = 0; start < value.length(); start++) {
            boolean wordStart = Character.isLetterOrDigit(value.charAt(start))
                    && (start == 0 || !Character.isLetterOrDigit(value.charAt(start - 1)));
            if (wordStart) {
                List<Integer> positions = matchFrom(value, start, query);
                if (positions != null) {
                    return positions;
                }
            }
        }
        return null;
    }

    private List<Integer> matchFrom(String value, int start, String query) {
        List<Integer> positions = new ArrayList<>();
        int q = 0;
        for (int i = start; i < value.length() && q < query.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                continue;
            }
            if (!matches(query.charAt(q), c)) {
                return null;
            }
            positions.add(i);
            q++;
        }
        return q == query.length() ? positions : null;
    }

    private boolean matches(char typed, char c) {
        char lower = Character.toLowerCase(c);
        if (lower >= 'a' && lower <= 'z') {
            return KEYPAD.charAt(lower - 'a') == typed;
        }
        return c == typed;
    }
}
