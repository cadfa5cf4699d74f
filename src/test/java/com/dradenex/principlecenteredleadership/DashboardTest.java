/*
 * Robolectric tests of the launcher screen, started through Start.launch so the manifest's
 * launcher entry is what gets tested. They cover the title and grid, a tap starting the linked
 * activity, and the share, refresh and home menu items. Two small subclasses check the action bar
 * and class index. The rest check hidden ads, the Glide setup and ColumnGridLayoutManager's span
 * count in portrait, in landscape and before layout.
 */
package com.dradenex.principlecenteredleadership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The app under test; expected strings are read from its resources rather than written out.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Dashboard launch() throws ClassNotFoundException {
        // The cast fails if the manifest's launcher is not Dashboard.
        return (Dashboard) Start.launch();
    }

    @Test
    public void startShowsTheTitleAndAGridOfTheScreens() throws Exception {
        Dashboard dashboard = launch();
        assertEquals(app.getString(R.string.app_name), dashboard.getTitle());
        RecyclerView grid = dashboard.findViewById(R.id.recyclerView);
        // The layout's grid must be a DetachingRecyclerView, whose detach behaviour the last test
        // checks.
        assertTrue(grid instanceof DetachingRecyclerView);
        assertTrue(grid.getLayoutManager() instanceof ColumnGridLayoutManager);
        // Counts laid-out children, which matches the class list only while every cell fits on the
        // screen.
        assertEquals(app.getResources().getStringArray(R.array.activity_000_classes).length, grid.getChildCount());
        // The first listed class is Html112144, so its title string labels cell 0.
        assertEquals(app.getString(R.string.Html112144_activity_title), ((TextView) grid.getChildAt(0)).getText());
    }

    @Test
    public void tappingAnItemOpensItsScreen() throws Exception {
        RecyclerView grid = launch().findViewById(R.id.recyclerView);
        grid.getChildAt(0).performClick();
        // The tap goes through openInternalLink, so the started intent names the class in the
        // app's package.
        assertEquals(Html112144.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareItemStartsATextShareOfTheAppAndOtherItemsGoToTheHandler() throws Exception {
        Dashboard dashboard = launch();
        // clickMenuItem returns what the menu handler returned.
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.share));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Principle Centered Leadership https://play.google.com/store/apps/details?id="
                + "com.dradenex.principlecenteredleadership", share.getStringExtra(Intent.EXTRA_TEXT));

        // refresh is not handled on the dashboard, so it returns false and the screen stays open.
        assertFalse(shadowOf(dashboard).clickMenuItem(R.id.refresh));
        assertFalse(dashboard.isFinishing());
        // home goes through onBackPressed, which finishes the only activity.
        assertTrue(shadowOf(dashboard).clickMenuItem(android.R.id.home));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void actionBarIsKeptAndTheClassIndexLookedUpUnlessHidden() throws Exception {
        Dashboard dashboard = launch();
        assertTrue(dashboard.getSupportActionBar().isShowing());
        // Dashboard is not in its own class list, so the index is -1.
        assertEquals(-1, dashboard.classIndex);

        ListedDashboard listed = Robolectric.buildActivity(ListedDashboard.class).create().get();
        assertTrue(listed.getSupportActionBar().isShowing());
        // ListedDashboard lists itself second, so its index is 1.
        assertEquals(1, listed.classIndex);

        HidingDashboard hiding = Robolectric.buildActivity(HidingDashboard.class).create().get();
        assertFalse(hiding.getSupportActionBar().isShowing());
        // Hiding the action bar skips the lookup, leaving -1 even though this class lists itself.
        assertEquals(-1, hiding.classIndex);
    }

    @Test
    public void noAdShowsAndTheAdLayoutIsHidden() throws Exception {
        Dashboard dashboard = launch();
        // Network "none" disables ads, so neither flag is set and AdManager hides the layout.
        assertFalse(dashboard.shouldShowAd());
        assertFalse(dashboard.isAdEnabled());
        assertEquals(View.GONE, dashboard.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void glideIsConfiguredAndLoadsTheDashboardImage() throws Exception {
        Dashboard dashboard = launch();
        // A Request as the view's tag shows Glide has started a load into the image view.
        assertTrue(dashboard.findViewById(R.id.dashboardImage).getTag() instanceof Request);
        // Reflection reads the decode format Glide was built with.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(app)));
    }

    /** Adds a grid laid out at width pixels (0: not laid out yet) to the screen. */
    private ColumnGridLayoutManager attachGrid(Activity activity, int width) {
        RecyclerView grid = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        grid.setLayoutManager(manager);
        // This first layout uses the given width; the 640-pixel LayoutParams only take effect at
        // the next layout pass, so with width 0 the grid has no size until then.
        grid.layout(0, 0, width, 100);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(grid, new FrameLayout.LayoutParams(640, 100));
        return manager;
    }

    // The default screen is 320 pixels wide, so two columns are 160 pixels, as are 4 spans of 640.
    @Test
    public void inPortraitTheSpanCountMatchesTheScreenColumnWidth() throws Exception {
        assertEquals(4, attachGrid(launch(), 640).getSpanCount());
    }

    @Test
    public void aGridWithNoWidthGetsItsSpanCountOnceLaidOut() throws Exception {
        ColumnGridLayoutManager manager = attachGrid(launch(), 0);
        // Before any size the span count stays at the constructor's 2.
        assertEquals(2, manager.getSpanCount());
        // Idling the main looper runs the pending layout at 640 pixels, and the span count is then
        // worked out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheDefaultSpanCountStays() throws Exception {
        // In landscape the manager keeps the starting 2 even at 640 pixels.
        assertEquals(2, attachGrid(launch(), 640).getSpanCount());
    }

    @Test
    public void detachingTheGridDropsItsAdapter() throws Exception {
        RecyclerView grid = launch().findViewById(R.id.recyclerView);
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Removing the view detaches it, and the grid then holds no adapter.
        assertNull(grid.getAdapter());
    }
}

/**
 * Puts itself second in its class list so getActivityIndex finds it at 1.
 */
class ListedDashboard extends Dashboard {
    @Override
    public String[] getActivityClasses() {
        // The simple name is the class name relative to the package, which is what
        // getActivityIndex compares.
        return new String[] {"Html112144", getClass().getSimpleName()};
    }
}

/**
 * Keeps ListedDashboard's list, so a -1 index here comes from hiding the bar, not from a missing
 * entry.
 */
class HidingDashboard extends ListedDashboard {
    @Override
    protected boolean shouldHideActionBar() {
        return true;
    }
}
