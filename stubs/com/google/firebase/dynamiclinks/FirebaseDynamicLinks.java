/*
 * Stand-in for Firebase's com.google.firebase.dynamiclinks.FirebaseDynamicLinks. The served SDK
 * needs Google's servers to shorten and resolve links; this one does both locally, in the process:
 * a built long link (the domain prefix with the deep link and the app parameters as query
 * parameters, as Firebase documents long links) gets a short link under the same prefix, and an
 * intent carrying either link resolves to its deep link. Results come as real, completed Tasks.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    private static final String SUFFIX_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    /** Long links by their short link. */
    private final Map<String, Uri> longLinks = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The deep link that the intent's short or long dynamic link carries; null for no dynamic link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri longLink;
        synchronized (longLinks) {
            longLink = longLinks.get(data.toString());
        }
        // The short links live only in this process's map, so a short link made by another run or
        // device falls through here, has no link parameter and resolves to null, where Firebase's
        // servers would resolve it.
        if (longLink == null) {
            longLink = data;
        }
        String link = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }

    /** Suffix option 2 (SHORT) gives 4 characters, any other (UNGUESSABLE) 17. */
    Uri shorten(String domainUriPrefix, Uri longLink, int suffixOption) {
        int length = suffixOption == 2 ? 4 : 17;
        synchronized (longLinks) {
            String shortLink;
            do {
                StringBuilder suffix = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    suffix.append(SUFFIX_CHARACTERS.charAt(random.nextInt(SUFFIX_CHARACTERS.length())));
                }
                shortLink = domainUriPrefix + "/" + suffix;
            } while (longLinks.containsKey(shortLink));
            longLinks.put(shortLink, longLink);
            return Uri.parse(shortLink);
        }
    }
}
