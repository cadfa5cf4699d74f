/*
 * The answer rests only on the network name: any name but "none", null included, counts as
 * enabled.
 */
package com.dradenex.principlecenteredleadership;

import android.content.Context;

/**
 * Tells whether a screen's ad network shows ads; "none" shows none.
 */
public class AdHelper {
    public boolean isEnabled(Context context, String network) {
        return !"none".equals(network);
    }
}
