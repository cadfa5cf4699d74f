/*
 * Builds and starts the intents a screen needs for links: a text share of the app, a launch of one
 * of the app's own activities by class name, an SMS compose and a plain VIEW. openInternalLink
 * reports failure by its return value, while openUrl lets ActivityNotFoundException escape, so
 * each caller chooses how to tell the user.
 */
package com.dradenex.principlecenteredleadership;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {

    /**
     * A text share of the app's name and a link to the app.
     */
    public static Intent createShareIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Subject and text both start from app_name, so the text reads as the name, a space, then
        // the store link ending in this package's id.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        return intent;
    }

    /**
     * Opens the screen named by an andromo://Class/page link on that page. Returns false when the
     * app has no such screen.
     */
    public static boolean openInternalLink(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent(activity, Class.forName(activity.getPackageName() + "." + uri.getHost()));
            // The path keeps its leading slash: /other.html in the example above.
            intent.putExtra("com.dradenex.principlecenteredleadership.NAVIGATION_PAGE", uri.getPath());
            activity.startActivity(intent);
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * A message to the number of an sms: or smsto: link, with the link's body parameter as its
     * text.
     */
    public static Intent createSmsIntent(Uri uri, String scheme) {
        // Splits at the first ? only, e.g. 1?body=hi%20there gives the number 1 and
        // body=hi%20there; working on the encoded form keeps an encoded ? inside the number from
        // splitting it.
        String[] parts = uri.getEncodedSchemeSpecificPart().split("\\?", 2);
        // The number is decoded because Uri.fromParts encodes it again, which keeps it from being
        // encoded twice.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, Uri.decode(parts[0]), null));
        if (parts.length > 1) {
            intent.putExtra("sms_body", Uri.parse("sms://?" + parts[1]).getQueryParameter("body"));
        }
        return intent;
    }

    /**
     * Opens the URL in the app that views it, such as the browser.
     *
     * @throws ActivityNotFoundException when no app views it
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
