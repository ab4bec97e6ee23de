/* Stand-in for Firebase's com.google.firebase.dynamiclinks.PendingDynamicLinkData: the deep link that a dynamic link carried. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Only the deep link is kept here; Firebase's class also gives the minimum app version and the
 * click timestamp.
 */
public final class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
