/*
 * Base screen for dashboard-style activities, with subclasses deciding through two abstract
 * methods whether to hide the action bar and whether to show a banner ad. On creation it loads the
 * dashboard image with Glide and, when the action bar stays visible, finds this activity's
 * position in the configured activity class list. The options menu adds a share action and passes
 * every other item to MenuActionHandler before falling back to the base class.
 */
package com.dradenex.principlecenteredleadership;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

public abstract class DashboardActivity extends AndromoRecyclerActivity {
    /**
     * When true, the action bar is hidden and the classIndex search in onCreate is skipped.
     */
    protected abstract boolean shouldHideActionBar();

    protected abstract boolean shouldShowAd();

    private ImageView imageView;

    /**
     * Stays -1 until a search finds this class, and also when the search fails or never runs.
     */
    int classIndex = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageView = findViewById(R.id.dashboardImage);
        Glide.with(this).load(R.drawable.dashboard_image).into(imageView);

        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        else {
            // Find the position of this activity in the list of activity classes
            if (classIndex == -1) {
                // For example, with classes {"A", "B"}, package "com.x" and class name "com.x.B",
                // the loop stops at i = 1, so classIndex becomes 1.
                String[] classArray = getActivityClasses();
                String classFullyQualifiedName = getClass().getName();
                String prefixString = getPackageName() + ".";
                int i = 0;
                for (int classCount = classArray.length; i < classCount; i++) {
                    String className = classArray[i];
                    String fullyQualified = prefixString + className;
                    if (classFullyQualifiedName.equals(fullyQualified)) {
                        break;
                    }
                }
                // With no match the loop runs out at i == length, which maps to -1.
                classIndex = (i < classArray.length ? i : -1);
            }
        }

        if (shouldShowAd()) {
            LinearLayout adLayout = findViewById(R.id.contentAdLayout);
            AdManager.loadBanner(this, adLayout);
        }
        // Runs whether or not a banner was requested above.
        AdManager.update();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // Added in code after the XML menu is inflated, so it follows the inflated items.
        MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release the image drawables
        if (imageView != null) {
            // Drops both drawables and the view reference so the loaded image is not held after
            // the activity ends.
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.share:
                Intent intent = IntentUtils.createShareIntent(this);
                startActivity(intent);
                return true;

            default:
                // Items MenuActionHandler does not claim go to the base class; claimed ones fall
                // through to return true.
                if (!MenuActionHandler.handleMenuItem(this, item)) {
                    return super.onOptionsItemSelected(item);
                }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
