/*
 * Receives a primary action, a secondary action and a dismissal.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener;

public interface ActionListener {
    void onPrimaryAction();

    void onSecondaryAction();

    void onDismiss();
}
