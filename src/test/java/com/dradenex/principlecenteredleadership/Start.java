/*
 * DashboardTest uses launch too, so every dashboard test starts from the manifest entry rather
 * than a hard-coded class. Both launch and the tap in start end in open, which loads a class by
 * name and runs its full setup, so each screen is created as Android would create it.
 */
package com.dradenex.principlecenteredleadership;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here, as Android does: launches the manifest's
 * MAIN/LAUNCHER activity and prints its title and items, then taps the first item and prints what
 * that opens. Not a test; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts the activity that the manifest's launcher intent resolves to. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so another app's launcher cannot be picked.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // With no launcher entry resolveActivity gives null, and this line throws a
        // NullPointerException.
        return open(intent, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    private static Activity open(Intent intent, String className) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws ClassNotFoundException {
        Activity dashboard = launch();
        System.out.println("Screen: " + dashboard.getClass().getSimpleName() + ", title \"" + dashboard.getTitle() + "\"");
        RecyclerView grid = dashboard.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  item " + i + ": " + ((TextView) grid.getChildAt(i)).getText());
        }
        // Robolectric only records the intent the tap starts, so it is taken from the record and
        // opened by hand below.
        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = open(opened, opened.getComponent().getClassName());
        // webView1 is the id of the screen's WebView in its layout.
        WebView page = screen.findViewById(R.id.webView1);
        System.out.println("Tapping item 0 opens " + screen.getClass().getSimpleName() + ", title \"" + screen.getTitle()
                + "\", page " + shadowOf(page).getLastLoadedUrl());
    }
}
