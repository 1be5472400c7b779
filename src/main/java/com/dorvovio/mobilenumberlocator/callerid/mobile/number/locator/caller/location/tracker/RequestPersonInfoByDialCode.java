package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.content.Context;

/** The online caller lookup used after the first search: the country comes as a dial code ("+91"). */
public class RequestPersonInfoByDialCode extends RequestPersonInfo {

    public RequestPersonInfoByDialCode(Context context, String dialCode, String number, RequestPersonInfoListner listener) {
        super(context, dialCode, number, listener);
    }

    @Override
    protected String countryParameter() {
        return country == null ? "" : country.replace("+", "");
    }
}
