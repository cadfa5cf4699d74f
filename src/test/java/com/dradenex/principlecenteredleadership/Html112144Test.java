/*
 * Robolectric tests of the Html112144 web screen, opened directly rather than through the
 * dashboard. Most drive the WebView's client: follow hands a URL to shouldOverrideUrlLoading, and
 * started() takes the next intent the app started. Each call to started() uses up one intent, and
 * null means nothing was started. Several tests set private fields by reflection to reach states
 * the defaults never take, such as opening links externally or enabling geolocation.
 */
package com.dradenex.principlecenteredleadership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Html112144Test {

    /**
     * The extra that openInternalLink fills with the link's path.
     */
    private static final String NAVIGATION_PAGE = "com.dradenex.principlecenteredleadership.NAVIGATION_PAGE";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen as the dashboard's grid item does. */
    private Html112144 open() {
        return open(new Intent(app, Html112144.class));
    }

    private Html112144 open(Intent intent) {
        // setup() runs the whole start-up through resume, so the page has already been requested.
        return Robolectric.buildActivity(Html112144.class, intent).setup().get();
    }

    private boolean follow(Html112144 screen, String url) {
        // True means the screen handled the link itself; false lets the WebView load it.
        return shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, url);
    }

    private Intent started() {
        // Removes the next started intent from the record, or gives null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private String lastLoadedUrl(Html112144 screen) {
        return shadowOf(screen.webView).getLastLoadedUrl();
    }

    @Test
    public void showsTheLinkedPageElseTheSavedStateElseTheDefaultContent() throws Exception {
        Html112144 screen = open();
        // With no page extra and no saved state, the screen loads index.html from its own asset
        // folder.
        assertEquals("file:///android_asset/Html112144/index.html", lastLoadedUrl(screen));
        // Opening the asset proves the loaded page is bundled; it throws if the file is missing.
        app.getAssets().open("Html112144/index.html").close();
        assertEquals(0, screen.pageIndex);
        assertEquals(View.GONE, screen.findViewById(R.id.contentAdLayout).getVisibility());

        // A link to its own screen is still handled by starting a new activity, not loaded in
        // place.
        assertTrue(follow(screen, "andromo://Html112144/other.html"));
        Intent linked = started();
        assertEquals("/other.html", linked.getStringExtra(NAVIGATION_PAGE));
        // The path is resolved inside the screen's asset folder: /other.html becomes
        // Html112144/other.html.
        assertEquals("file:///android_asset/Html112144/other.html", lastLoadedUrl(open(linked)));

        Bundle saved = new Bundle();
        Robolectric.buildActivity(Html112144.class).setup().saveInstanceState(saved);
        // The bundle has been filled by a set-up screen, so it holds the framework's view state.
        assertTrue(saved.containsKey("android:viewHierarchyState"));
        saved.putString("restored", "yes");
        Html112144 restored = Robolectric.buildActivity(Html112144.class).setup(saved).get();
        // Given saved state, the screen makes no loadUrl call.
        assertNull(lastLoadedUrl(restored));
    }

    @Test
    public void internalLinkToAMissingScreenToastsThatItFailed() {
        // Handled even though no such class exists, so the WebView never tries to load the andromo
        // link; nothing is started.
        assertTrue(follow(open(), "andromo://Missing/page.html"));
        assertNull(started());
        // The toast quotes the whole link.
        assertEquals("Failed to open andromo://Missing/page.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specialSchemesOpenTheirApps() {
        Html112144 screen = open();
        // tel: becomes a DIAL intent with the same Uri.
        assertTrue(follow(screen, "tel:555-0100"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());

        // sms: goes through createSmsIntent: the query leaves the data Uri and its body is decoded
        // into sms_body.
        assertTrue(follow(screen, "sms:555-0100?body=hi%20there"));
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:555-0100", sms.getDataString());
        assertEquals("hi there", sms.getStringExtra("sms_body"));

        // These schemes are handed on unchanged in a VIEW intent.
        for (String url : new String[] {"mailto:a@example.com", "geo:0,0?q=here", "market://details?id=x", "vnd.youtube:abc"}) {
            assertTrue(follow(screen, url));
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
    }

    @Test
    public void eachSchemeToastsWhenNoAppTakesIt() {
        Html112144 screen = open();
        // With activity checks on, an intent no activity resolves throws
        // ActivityNotFoundException, which the screen turns into a toast.
        shadowOf(app).checkActivities(true);
        // sms: and vnd.youtube: share the generic message, while each other scheme has its own.
        String[][] toasts = {
                {"tel:1", "No dialer available"},
                {"sms:1", "No app found to open this link"},
                {"mailto:a@example.com", "No email clients configured"},
                {"geo:0,0", "No app found to open this map location"},
                {"market://details?id=x", "No app found to open this market link"},
                {"vnd.youtube:abc", "No app found to open this link"}};
        for (String[] toast : toasts) {
            // Reset so that a toast left by an earlier scheme cannot make this check pass.
            ShadowToast.reset();
            assertTrue(follow(screen, toast[0]));
            // The URL is the failure message, naming the scheme that broke.
            assertEquals(toast[0], toast[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void otherLinksLoadInTheWebViewAndAboutBlankRepeatsTheLastLink() {
        Html112144 screen = open();
        // https links return false, so the WebView loads them itself.
        assertFalse(follow(screen, "https://example.com/"));
        // about:blank is handled by loading the last link again instead of a blank page.
        assertTrue(follow(screen, "about:blank"));
        assertEquals("https://example.com/", lastLoadedUrl(screen));

        // Records tel:555 as the last link; the started() call after it discards the dial intent,
        // so the next check sees only the repeat.
        follow(screen, "tel:555");
        started();
        assertTrue(follow(screen, "about:blank"));
        // The repeat goes through the same scheme handling, so it dials again rather than loading.
        assertEquals("tel:555", started().getDataString());
    }

    @Test
    public void inExternalModeLinksGoToTheBrowserButAssetPagesStay() throws Exception {
        Html112144 screen = open();
        java.lang.reflect.Field openExternally = Html112144.class.getDeclaredField("openExternally");
        openExternally.setAccessible(true);
        // openExternally is private, and the test above shows it off, so reflection switches it
        // on.
        openExternally.set(screen, true);

        // Asset pages still load in the WebView: false, and no intent is started.
        assertFalse(follow(screen, "file:///android_asset/Html112144/index.html"));
        assertNull(started());
        // Any other link is handled by starting a VIEW intent for the browser.
        assertTrue(follow(screen, "https://example.com/"));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());
    }

    @Test
    public void refreshReloadsAndShowsASpinnerWhileAPageLoads() {
        Html112144 screen = open();
        // refresh is handled and reloads the WebView exactly once.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertEquals(1, shadowOf(screen.webView).getReloadInvocations());

        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        // While a page loads, the refresh item's action view is a progress bar; onPageFinished
        // clears it.
        client.onPageStarted(screen.webView, "https://example.com/", null);
        assertTrue(screen.refreshItem.getActionView() instanceof ProgressBar);
        client.onPageFinished(screen.webView, "https://example.com/");
        assertNull(screen.refreshItem.getActionView());

        client.onPageStarted(screen.webView, "https://example.com/", null);
        // Rebuilding the menu during a load must bring the spinner back, so the loading state has
        // to outlive the menu item.
        screen.invalidateOptionsMenu();
        // invalidateOptionsMenu posts its rebuild, so the looper must idle before the item is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.refreshItem.getActionView() instanceof ProgressBar);
    }

    @Test
    public void backStepsThroughTheHistoryThenLeaves() {
        Html112144 screen = open();
        // With history, back calls goBack and the screen stays open.
        shadowOf(screen.webView).setCanGoBack(true);
        pressBack(screen);
        assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());

        shadowOf(screen.webView).setCanGoBack(false);
        // Without history, back falls through and finishes the screen.
        pressBack(screen);
        assertTrue(screen.isFinishing());
    }

    private void pressBack(Html112144 screen) {
        // Sends a full press, down then up, as a real key would.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void downloadsOpenInAnAppForTheirTypeElseAsAUrl() {
        Html112144 screen = open();
        String url = "https://example.com/a.pdf";
        // Content type application/pdf; the listener first tries a VIEW with that type.
        shadowOf(screen.webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 1);
        Intent typed = started();
        assertEquals(Uri.parse(url), typed.getData());
        assertEquals("application/pdf", typed.getType());

        // Now only an https browser resolves, so the typed intent fails and the listener falls
        // back to the bare URL with no type.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter browses = new IntentFilter(Intent.ACTION_VIEW);
        browses.addCategory(Intent.CATEGORY_DEFAULT);
        browses.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, browses);
        shadowOf(screen.webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 1);
        Intent plain = started();
        assertEquals(Uri.parse(url), plain.getData());
        assertNull(plain.getType());
    }

    @Test
    public void geolocationIsDeniedWhileDisabledAndAPermissionResultCompletesAPendingPrompt() throws Exception {
        Html112144 screen = open();
        final List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(allow);
            }
        };
        // Geolocation starts disabled, so the prompt is answered false at once.
        shadowOf(screen.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
        assertEquals(List.of(false), answers);

        java.lang.reflect.Field enabled = Html112144.class.getDeclaredField("geolocationEnabled");
        enabled.setAccessible(true);
        // Private flag, switched on by reflection as above.
        enabled.set(screen, true);
        shadowOf(screen.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
        // Once enabled, the prompt waits for the permission result instead of answering, so there
        // is still one answer.
        assertEquals(1, answers.size());
        // One grant for each requested permission.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        String[] permissions = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Request code 1 completes the pending prompt with true.
        screen.onRequestPermissionsResult(1, permissions, granted);
        // A second result finds no pending prompt, so there are still only two answers.
        screen.onRequestPermissionsResult(1, permissions, granted);
        assertEquals(List.of(false, true), answers);
    }
}
