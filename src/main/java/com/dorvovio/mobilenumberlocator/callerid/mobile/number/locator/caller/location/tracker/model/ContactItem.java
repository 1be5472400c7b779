package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.callersearch.DataItem;

/**
 * A stored contact number as a Predictor item, with the fields "name", "number" and "type"
 * (the contact's association id).
 */
public class ContactItem extends DataItem {

    public ContactItem(String name, String number, String type, String photo) {
        super(photo);
        addValue("name", name);
        addValue("number", number);
        addValue("type", type);
    }
}
