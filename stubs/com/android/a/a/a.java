// Stand-in for the phone's ITelephony (not served here): a() = endCall(); the phone here ends no call.
package com.android.a.a;

public interface a {
    /** Ends the current call; reports whether one was ended. */
    boolean a();
}
