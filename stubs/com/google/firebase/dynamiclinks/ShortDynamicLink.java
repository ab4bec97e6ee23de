/* Stand-in for Firebase's com.google.firebase.dynamiclinks.ShortDynamicLink: the short link made locally. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Only the short link is kept here; Firebase's class also gives a preview link and warnings.
 */
public final class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
