/*
 * Keeps a reference to its owning CloudManager and has no behaviour of its own.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud;

public class CloudRef {

    private CloudManager cloudManager;

    CloudRef(CloudManager cloudManager) {
        this.cloudManager = cloudManager;
    }

}
