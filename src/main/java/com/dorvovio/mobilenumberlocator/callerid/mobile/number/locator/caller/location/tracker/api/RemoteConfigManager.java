/*
 * Loads app policy values from Firebase Remote Config and answers version and policy questions
 * from them. fetch must run before any getter, because it creates the config instance. It installs
 * defaults first, so the getters return those defaults until a fetch succeeds and is activated.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;

class RemoteConfigManager {

    static final String TAG = "b";

    private static final String KEY_VERSION = "app_version_code";
    private static final String KEY_LOGIN_POLICY = "policy_login_prompt";
    private static final String KEY_STORE_POLICY = "policy_store_local_only";

    RemoteAPI remoteAPI;
    FirebaseRemoteConfig remoteConfig;

    RemoteConfigManager(RemoteAPI remoteAPI) {
        this.remoteAPI = remoteAPI;
    }

    void fetch() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        this.remoteConfig.setDefaults(getDefaults());

        // With a cache expiration of 1 second, cached values older than that are fetched again,
        // and fetched values take effect only through activateFetched on success.
        this.remoteConfig.fetch(1L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful())
                            remoteConfig.activateFetched();
                        Log.i(TAG, "Fetch completed, successful: " + task.isSuccessful());
                    }
                });
    }

    private HashMap<String, Object> getDefaults() {
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put(KEY_VERSION, 86);
        defaults.put(KEY_LOGIN_POLICY, 0);
        defaults.put(KEY_STORE_POLICY, true);
        return defaults;
    }

    int getAppVersionCode() {
        return (int) remoteConfig.getLong(KEY_VERSION);
    }

    boolean isVersionSupported() {
        // A remote code of 86 or lower passes, while 87 makes this false.
        return getAppVersionCode() <= 86;
    }

    boolean shouldStoreLocalOnly() {
        return remoteConfig.getBoolean(KEY_STORE_POLICY);
    }

    boolean shouldSkipPrompts() {
        // Any non-zero value, such as 1 or 2, means skip, and the default 0 gives false.
        return remoteConfig.getLong(KEY_LOGIN_POLICY) != 0;
    }
}
