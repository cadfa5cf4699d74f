/*
 * Activity that shows one HTML page in a WebView, taken from an asset page named by an intent
 * extra, from saved state, or from a URL in a string resource. PageWebViewClient routes overridden
 * navigations through handleUrl, which sends special schemes to other apps through intents, lets
 * other URLs load in the WebView, and records lastUrl so that a later about:blank load can replay
 * the previous link. ChromeClient answers geolocation prompts, parking the callback and origin in
 * fields until the user's choice arrives in onRequestPermissionsResult. Page start and finish
 * events toggle isLoading and a progress spinner on the refresh menu item, and the lifecycle
 * callbacks pause and resume the WebView and cookie syncing.
 */
package com.dradenex.principlecenteredleadership;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html112144 extends AndromoActivity {
    /**
     * Interface for the Chrome Client.
     */
    private final class ChromeClient extends WebChromeClient {

        /**
         * Grants twice the page's estimate, so an estimate of 5 MB yields a 10 MB quota.
         */
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // geolocationEnabled starts false, and in that state every origin is denied without a
            // prompt.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html112144.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html112144.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Both location permissions are already held, so the origin is allowed at once
                    // but not retained.
                    callback.invoke(origin, true, false);
                } else {

                    // Kept in fields so the dialog buttons or onRequestPermissionsResult can
                    // answer this same request later; a newer prompt replaces an older pending
                    // one.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // A rationale dialog comes first only when Android reports that one should be
                    // shown for either permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html112144.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Html112144.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The user's answer to the system request arrives in
                                        // onRequestPermissionsResult under
                                        // REQUEST_CODE_LOCATION_PERMISSION.
                                        ActivityCompat.requestPermissions(Html112144.this, locationPermissions, REQUEST_CODE_LOCATION_PERMISSION);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining in the dialog denies the origin without
                                        // remembering the decision.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                /*
                                 * Cancelling the dialog is handled like a permission denial. */
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        String locationPermissionMessageText = getString(R.string.location_permission_request);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Html112144.this)
                                .setMessage(locationPermissionMessageText)
                                .setPositiveButton(android.R.string.ok, buttonListener)
                                .setNegativeButton(android.R.string.cancel, buttonListener)
                                .setOnCancelListener(cancelListener);
                        dialogBuilder.create().show();

                    } else {
                        // No rationale is needed, so the system request is made directly.
                        ActivityCompat.requestPermissions(Html112144.this, locationPermissions, REQUEST_CODE_LOCATION_PERMISSION);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }

        }
    }

    /**
     * WebViewClient subclass that loads hyperlinks in the WebView or hands them to other apps.
     */
    private final class PageWebViewClient extends WebViewClient {

        /**
         * Most recent URL seen by handleUrl or the launch helpers; it is read when about:blank is
         * loaded so the previous link can be replayed.
         */
        String lastUrl = "";

        /**
         * Passes every request through unchanged; nothing is intercepted.
         */
        @SuppressWarnings("deprecation")
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Records the URL before trying, so an about:blank replay can find it even if the launch
         * fails. It returns true only if startActivity did not throw, and an errorMessage of 0
         * suppresses the failure toast.
         */
        private boolean launchIntent(String action, Uri data, int errorMessage) {
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Same pattern as launchIntent, but the intent comes from IntentUtils.createSmsIntent and
         * a failure always shows the generic no-app toast.
         */
        private boolean launchUri(Uri data, String scheme) {
            lastUrl = data.toString();
            try {
                Intent intent = IntentUtils.createSmsIntent(data, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns true when the URL has been dealt with here and the WebView must not load it, and
         * false to let the WebView load it. Checks run in order, so internal links and the fixed
         * schemes are dispatched before the openExternally branch; for example, a tel link is
         * dialed even when openExternally is set.
         */
        private boolean handleUrl(WebView view, Uri data) {
            String scheme = data.getScheme();
            String urlString = data.toString();

            // Internal links are consumed even when opening fails; a toast is shown instead.
            if (UriUtils.isInternalLink(data)) {
                if (!IntentUtils.openInternalLink(Html112144.this, data)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(data)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = data.toString();
                return true;

            } else if ("tel".equals(scheme)) {
                // The result of launchIntent is ignored, so the link is consumed even when no
                // dialer exists.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.rewrite(UriUtils.toDialUri(data), 5432),
                        R.string.dialer_not_available);
                return true;

            } else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // SMS links take this path only when openExternally is false; otherwise they reach
                // the openExternally branch below.
                launchUri(IntentFactory.rewrite(data, 5432), scheme);
                return true;

            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.rewrite(data, 5418),
                        R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.rewrite(data, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.rewrite(data, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.rewrite(data, 5383),
                        R.string.no_app_found_to_open_url);
                return true;

            } else if (openExternally) {
                // Declared outside the try so the catch block can tell how far the conversion got
                // before the failure.
                String uri = null;
                Uri failedUri = null;
                try {
                    // URLs that UriUtils says should load internally are left to the WebView even
                    // in external mode.
                    if (UriUtils.shouldLoadInternally(data)) {
                        lastUrl = urlString;
                        return false;
                    }
                    failedUri = IntentFactory.toExternalUri(data);
                    uri = failedUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), uri);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = uri;
                    return true;
                } catch (Exception e) {
                    // The toast names the display form of the original URL, the converted URI, or
                    // the plain original, depending on how far the try block got.
                    if (UriUtils.shouldLoadInternally(data)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(data))), Toast.LENGTH_SHORT).show();
                    } else if (failedUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(failedUri)), Toast.LENGTH_SHORT).show();
                        // The converted URI is recorded rather than the original, matching the
                        // success path.
                        lastUrl = uri;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(data)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = urlString;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                // Re-handle the previous link if it had one of the specially handled schemes, otherwise reload it.
                Uri lastUri = Uri.parse(lastUrl);
                // For example, after a mailto link sets lastUrl to that address, a following
                // about:blank load sends it through handleUrl again, while an http lastUrl is
                // simply reloaded.
                boolean reprocess = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();

                    // andromo is replayed along with the schemes dispatched above.
                    if ("andromo".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme)) {
                        reprocess = true;
                    }
                }
                if (reprocess) {
                    // The recursive result is ignored; this branch always reports the about:blank
                    // load as handled.
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;

            } else {
                // Any other URL is recorded and left for the WebView to load normally.
                lastUrl = urlString;
                return false;
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 and later deliver a request object, whose URL goes through the same handleUrl
            // path.
            Uri data = request.getUrl();
            return handleUrl(view, data);
        }


        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // A null or empty URL is consumed without loading, and that value is still recorded as
            // lastUrl.
            if (urlString != null && !urlString.equals("")) {
                Uri data = Uri.parse(urlString);
                return handleUrl(view, data);
            } else {
                lastUrl = urlString;
                return true;
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state and removes the spinner, then flushes cookies through
            // CookieSyncManager.
            isLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.setActionView(refreshItem, null);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag also lets onCreateOptionsMenu restore the spinner if the menu is built
            // mid-load.
            isLoading = true;
            startRefreshAnimation();
        }

        /**
         * Load errors are ignored; no message or error page is shown.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }
    }

    /**
     * Shared between the requestPermissions calls and the check in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;
    private static String[] locationPermissions;

    /**
     * Created once in the static block and shared by every instance of this activity.
     */
    private static AdHelper adHelper;

    static {

        locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        adHelper = new AdHelper();

    }

    /**
     * Null until the options menu is created; both spinner updates check for that.
     */
    MenuItem refreshItem;
    WebView webView;
    /**
     * -1 means not yet looked up; onCreate fills it in.
     */
    int pageIndex = -1;

    private int lastKnownIndex = -1;

    /**
     * Selects the external-opening branch of handleUrl and disables the in-app SMS handling.
     */
    private boolean openExternally = false;

    private boolean isLoading = false;

    private boolean geolocationEnabled = false;

    /**
     * Drives five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;

    private GeolocationPermissions.Callback pendingGeoCallback = null;

    private String pendingGeoOrigin = null;

    /**
     * Calls a public no-argument WebView method by name through reflection, doing nothing when
     * webView is null. A missing method or a failed call is swallowed, so the call then has no
     * effect.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        // Names come from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html112144_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setupContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // The content ad is reloaded into the same layout after the base refresh.
        AdManager.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            // A ProgressBar replaces the refresh icon as its action view until onPageFinished
            // clears it.
            MenuItemCompat.setActionView(refreshItem, new ProgressBar(this));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The index is looked up only while it still holds -1.
        if (pageIndex == -1) {
            pageIndex = MenuActionHandler.getActivityIndex(this);
        }

        setActivityTitle(R.string.Html112144_activity_title);

        // CookieSyncManager must be created before getInstance is called in onPause, onResume and
        // onPageFinished.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // The clients and settings are all applied before any content is loaded at the end of
        // onCreate.
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Database storage is placed in the app's databases directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later also allow mixed content in compatibility mode and accept
            // third-party cookies.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, pinch zoom is on but the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // A download first looks for an app that views its MIME type at the URL.
                Intent i = new Intent(Intent.ACTION_VIEW);
                // If no app views the download's MIME type, the URL is opened generically instead.
                i.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // The content source is chosen by priority: an asset page named by the extra, then saved
        // state, then the URL from the string resource.
        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.dradenex.principlecenteredleadership.NAVIGATION_PAGE");
        }
        // A missing extra gives null, so both null and empty fall through to the other sources.
        if (page != null && !page.equals("")) {
            StringBuilder sb = new StringBuilder();
            sb.append("file:///android_asset/");
            sb.append("Html112144");
            sb.append(page);
            webView.loadUrl(sb.toString());
        } else if (savedInstanceState != null) {
            // Saved history is used only when no page extra was given.
            webView.restoreState(savedInstanceState);
        } else {
            String url = getString(R.string.Html112144_webview_content);
            webView.loadUrl(url);
        }

        AdManager.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Captured so that later page events can swap its action view; if a load is already
        // running, the spinner is applied at once.
        refreshItem = menu.findItem(R.id.refresh);

        if (isLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; the activity handles it only when no
        // history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.refresh:
                if (webView != null) {
                    // Reloads the current page, and the item is consumed even when webView is
                    // null.
                    webView.reload();
                }
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing; onResume reverses both.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or results with no pending geolocation request, go to the base
        // class.
        if (requestCode != REQUEST_CODE_LOCATION_PERMISSION
                || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Permission counts as granted only if at least one result came back and every one is
        // granted, so {GRANTED, DENIED} gives false and an empty array also gives false.
        boolean hasPermission = false;
        if (grantResults.length > 0) {
            hasPermission = true;
            for (int permResult: grantResults) {
                if (permResult != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
        }

        // Answers the parked request without retaining it, then clears the fields so later results
        // go to the base class.
        pendingGeoCallback.invoke(pendingGeoOrigin, hasPermission, false);
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history into the same bundle that onCreate restores when no page extra
        // is present.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
