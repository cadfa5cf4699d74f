/*
 * Menu helpers for the screens: finding a screen's position in its own list of classes, and
 * treating the action bar's home button as back.
 */
package com.dradenex.principlecenteredleadership;

import android.app.Activity;
import android.view.MenuItem;

import java.util.Arrays;

public final class MenuActionHandler {

    /**
     * The activity's position in its getActivityClasses(), or -1 when it is not listed.
     */
    public static int getActivityIndex(AndromoActivity activity) {
        String prefix = activity.getPackageName() + ".";
        String name = activity.getClass().getName();
        // Names are compared relative to the package. A class outside the package, or one not
        // listed, gives -1; e.g. ListedDashboard lists its own simple name second, so it gets 1.
        return name.startsWith(prefix)
                ? Arrays.asList(activity.getActivityClasses()).indexOf(name.substring(prefix.length())) : -1;
    }

    /**
     * Handles the action bar's home item by going back to the screen before. Returns true when
     * the item was handled.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Back finishes the screen when nothing else handles it, as the dashboard test shows.
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
