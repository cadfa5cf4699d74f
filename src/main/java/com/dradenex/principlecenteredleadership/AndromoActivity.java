/*
 * Fixes the creation order every screen shares: the subclass sets its content view, then the title
 * is applied, then refreshAds runs. Subclasses that override refreshAds can therefore find their
 * ad layout, because the view exists by then.
 */
package com.dradenex.principlecenteredleadership;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the screen's content view and title, and its ads.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * The names of the app's screens, relative to the package.
     */
    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract boolean isAdEnabled();

    protected abstract void setupContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before refreshAds, since an overriding refreshAds looks up views in this
        // layout.
        setupContentView();
        setTitle(getActivityTitle());
        refreshAds();
    }

    /**
     * Reloads the screen's ads. Each screen loads its own ad layout, so this base has none.
     */
    public void refreshAds() {
    }

    /**
     * Takes a string resource id, whereas getActivityTitle supplies the text itself.
     */
    protected void setActivityTitle(int titleId) {
        setTitle(titleId);
    }
}
