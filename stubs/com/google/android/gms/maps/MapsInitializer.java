// Stand-in for Google Maps (not served here): the plain map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** @return 0, ConnectionResult.SUCCESS */
    public static int initialize(Context context) {
        return 0;
    }
}
