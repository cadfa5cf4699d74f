/*
 * Supplies the hooks its dashboard base needs: the dashboard_main layout, the app name as title,
 * the class list from R.array.activity_000_classes and a visible action bar. Ads are shown only if
 * the fixed network "none" enabled them, and it never does.
 */
package com.dradenex.principlecenteredleadership;

/**
 * The app's dashboard, its launcher screen.
 */
public class Dashboard extends DashboardActivity {

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected boolean shouldShowAd() {
        // Ties the ad decision to the same network check used everywhere else.
        return isAdEnabled();
    }

    @Override
    protected boolean isAdEnabled() {
        return new AdHelper().isEnabled(this, "none");
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void setupContentView() {
        setContentView(R.layout.dashboard_main);
    }
}
