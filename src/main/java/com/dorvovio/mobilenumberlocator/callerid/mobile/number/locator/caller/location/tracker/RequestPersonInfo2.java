package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.content.Context;

/** The online caller lookup used after the first search: the country comes as a dial code ("+91"). */
public class RequestPersonInfo2 extends RequestPersonInfo {

    public RequestPersonInfo2(Context ctx, String dialCode, String number, RequestPersonInfoListner l) {
        super(ctx, dialCode, number, l);
    }

    @Override
    protected String countryParameter() {
        return country == null ? "" : country.replace("+", "");
    }
}
