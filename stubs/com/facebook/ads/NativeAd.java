// Stand-in for Audience Network (not served here): a native ad as the network hands it out; none ever is here.
package com.facebook.ads;

import android.widget.ImageView;

public final class NativeAd {
    private final String title, body, socialContext, callToAction;
    private final Image icon;

    private NativeAd(String title, String body, String socialContext, String callToAction, Image icon) {
        this.title = title;
        this.body = body;
        this.socialContext = socialContext;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    /** There is no ad network to fetch from, so the view keeps what it shows. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public static class Image {
    }
}
