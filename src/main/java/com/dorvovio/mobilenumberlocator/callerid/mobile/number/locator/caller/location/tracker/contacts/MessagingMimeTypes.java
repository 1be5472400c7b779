/*
 * Holds two public static lists of contacts data MIME types that messaging apps add to contacts.
 * allMimeTypes covers profile, message and call entries, and profileMimeTypes is the subset that
 * marks a profile row; ContactLookup uses only the second list to filter rows. Arrays.asList lists
 * have a fixed size, so adding or removing throws, and since the fields are not final, any code
 * can replace a list outright.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.contacts;

import java.util.Arrays;
import java.util.List;

public class MessagingMimeTypes {
    public static List<String> allMimeTypes = Arrays.asList(
            "vnd.android.cursor.item/vnd.com.whatsapp.profile",
            "vnd.android.cursor.item/vnd.com.whatsapp.voip.call",
            "vnd.android.cursor.item/vnd.com.whatsapp.video.call",
            "vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile",
            "vnd.android.cursor.item/vnd.com.whatsapp.w4b.voip.call",
            "vnd.android.cursor.item/vnd.com.whatsapp.w4b.video.call",
            "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message",
            "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_call",
            "vnd.android.cursor.item/com.google.android.apps.fireball.profile",
            "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile",
            "vnd.android.cursor.item/com.google.android.apps.tachyon.phone",
            "vnd.android.cursor.item/com.google.android.apps.tachyon.phone.audio"
    );

    public static List<String> profileMimeTypes = Arrays.asList(
            "vnd.android.cursor.item/vnd.com.whatsapp.profile",
            "vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile",
            "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message",
            "vnd.android.cursor.item/com.google.android.apps.fireball.profile",
            "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile"
    );

}
