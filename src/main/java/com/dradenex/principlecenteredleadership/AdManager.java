/*
 * Shows or hides a screen's ad layout according to the activity's isAdEnabled. loadBanner is
 * loadAd with the CONTENT placement, and update does nothing, so no state is kept between calls.
 */
package com.dradenex.principlecenteredleadership;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Places ads in a screen's ad layout. Every screen's ad network is "none" and the app ships no ad
 * SDK, so no ad is requested and the ad layout of a screen without ads is hidden.
 */
public final class AdManager {

    public static void loadAd(AndromoActivity activity, LinearLayout adLayout, AdConfig.Placement placement) {
        // A null layout is skipped, so callers need not check for one.
        if (adLayout != null) {
            // GONE rather than INVISIBLE, so the hidden layout takes no space in the screen.
            adLayout.setVisibility(activity.isAdEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    public static void loadBanner(AndromoActivity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * Refreshes the loaded ads; with no ad network there are none.
     */
    public static void update() {
    }
}
