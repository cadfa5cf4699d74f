/*
 * Both methods hand back the very Uri they receive, null included, so routing a link through them
 * never changes where it goes.
 */
package com.dradenex.principlecenteredleadership;

import android.net.Uri;

/**
 * Gives the Uri that a link's launch uses. Nothing says what rewrite's number means, so the Uri
 * is handed on as it is.
 */
public final class IntentFactory {

    public static Uri rewrite(Uri uri, int code) {
        return uri;
    }

    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
