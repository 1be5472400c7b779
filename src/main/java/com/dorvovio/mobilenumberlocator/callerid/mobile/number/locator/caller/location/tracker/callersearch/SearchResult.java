package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.callersearch;

import java.util.List;

/**
 * One Predictor hit: the item, the field that matched, which of that field's values matched and
 * the positions of the matched characters in that value.
 */
public class SearchResult {

    private final DataItem item;
    private final String matchField;
    private final int valueIndex;
    private final List<Integer> matchPositions;

    public SearchResult(DataItem item, String matchField, int valueIndex, List<Integer> matchPositions) {
        this.item = item;
        this.matchField = matchField;
        this.valueIndex = valueIndex;
        this.matchPositions = matchPositions;
    }

    public DataItem getItem() {
        return item;
    }

    public String getMatchField() {
        return matchField;
    }

    /** Index of the matched value within the matched field, for example which number matched. */
    public int getNumberIndex() {
        return valueIndex;
    }

    public List<Integer> getMatchPositions() {
        return matchPositions;
    }
}
