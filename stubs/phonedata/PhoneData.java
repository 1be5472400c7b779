// The stand-in phone-data providers (the host has no contacts, call-log or SMS provider), by the authority each answers for.
package phonedata;

import android.content.ContentProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A host without these providers registers each class under its authority, e.g. in a Robolectric test:
 * {@code for (Map.Entry<String, Class<? extends ContentProvider>> e : PhoneData.PROVIDERS.entrySet())
 * Robolectric.setupContentProvider(e.getValue(), e.getKey());}
 */
public final class PhoneData {
    public static final Map<String, Class<? extends ContentProvider>> PROVIDERS = new LinkedHashMap<>();

    static {
        PROVIDERS.put(ContactsProvider.AUTHORITY, ContactsProvider.class);
        PROVIDERS.put(CallLogProvider.AUTHORITY, CallLogProvider.class);
        PROVIDERS.put(SmsProvider.AUTHORITY, SmsProvider.class);
    }

    private PhoneData() {
    }
}
