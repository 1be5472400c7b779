package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener;

public interface ItemMenuListener {
    void onPinClicked(int position);

    void onHideClicked(int position);

    void onShareClicked(int position);

    void onDeleteClicked(int position);
}
