/*
 * Classifies and reshapes the Uris that links carry: it spots andromo links and bundled asset
 * pages, turns a link into a tel: Uri, and gives readable text for display.
 */
package com.dradenex.principlecenteredleadership;

import android.net.Uri;

public final class UriUtils {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * andromo://Class/page links open the app's own screens.
     */
    public static boolean isInternalLink(Uri uri) {
        // The scheme alone decides; the host and path are not checked here.
        return "andromo".equals(uri.getScheme());
    }

    /**
     * The app's own asset pages load in the WebView even when links open externally.
     */
    public static boolean shouldLoadInternally(Uri uri) {
        // Compares the whole string, so the prefix must match exactly, including case and the
        // three slashes.
        return uri.toString().startsWith(ASSET_PREFIX);
    }

    public static Uri toDialUri(Uri uri) {
        // Keeps the scheme-specific part under a new tel: scheme; fromParts encodes it again.
        return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
    }

    public static String getDisplayUrl(Uri uri) {
        // Decodes percent escapes, e.g. %20 shows as a space.
        return Uri.decode(uri.toString());
    }

    /**
     * Shows an asset page by its path in the app.
     */
    public static String formatForDisplay(String url) {
        // E.g. the asset page Html112144/index.html shows as that path without the asset prefix.
        return url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
    }
}
