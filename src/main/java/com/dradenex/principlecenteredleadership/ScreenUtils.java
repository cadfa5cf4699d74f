/*
 * Reads orientation and width from the context's current resources, so the results follow
 * configuration changes such as rotation.
 */
package com.dradenex.principlecenteredleadership;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenUtils {

    public static boolean isPortrait(Context context) {
        // Any orientation other than portrait, undefined included, counts as not portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getScreenWidthPixels(Context context) {
        // Raw pixels, not density-independent units.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
