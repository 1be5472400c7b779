// Stand-in for Google Maps (not served here): a marker image; the plain map draws every marker as a dot.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
