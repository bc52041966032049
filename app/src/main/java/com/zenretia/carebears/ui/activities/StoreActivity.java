/*
 * Store screen hosting either the pack list or, when offline at creation, a no-internet fragment.
 * Store lifecycle callbacks from the base class are relayed to the attached list and pager
 * fragments. Setup success dismisses the loading dialog and tells them the store was restored.
 * Downloads and restores ask them to refresh. Errors dismiss the dialog and are forwarded to their
 * error handling. The title is mirrored into a custom top bar view.
 */
package com.zenretia.carebears.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zenretia.carebears.R;
import com.zenretia.carebears.ui.activities.abs.BaseStoreActivity;
import com.zenretia.carebears.ui.fragments.store.BaseStoreFragment;
import com.zenretia.carebears.ui.fragments.store.NoInternetFragment;
import com.zenretia.carebears.ui.fragments.store.PacksListFragment;
import com.zenretia.carebears.ui.fragments.store.PacksPagerFragment;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.util.NetworkUtils;
import com.parse.ParseObject;

/**
 * Main store screen.
 */
public class StoreActivity extends BaseStoreActivity {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        Fragment fragment;

        // The online check happens once here; the choice is not revisited if connectivity changes
        // later.
        if (NetworkUtils.isOnline(getApplicationContext())) {
            fragment = PacksListFragment.newInstance(getIntent().getExtras());
        } else {
            fragment = new NoInternetFragment();
        }

        addFragment(fragment, R.id.container);

        titleView = (TextView) findViewById(R.id.top_bar_title);
        // Must come after titleView is found, because the overridden setTitle writes into it.
        setTitle(getString(R.string.title_shop));

        showProgressDialog("Loading packs..");
    }

    @Override
    public void onSetupSuccess() {
        super.onSetupSuccess();
        LogUtils.logEmpty(getClass(), "setup success");
        hideProgressDialog();

        // Fragments are looked up by a tag equal to their class's simple name; one not attached
        // under that tag is just skipped, and each found one is cast to its concrete type.
        BaseStoreFragment packsListFragment = (PacksListFragment) getSupportFragmentManager()
                .findFragmentByTag(PacksListFragment.class.getSimpleName());

        if (packsListFragment != null) {
            packsListFragment.onStoreRestored();
        }

        BaseStoreFragment packsPagerFragment = (PacksPagerFragment) getSupportFragmentManager()
                .findFragmentByTag(PacksPagerFragment.class.getSimpleName());

        if (packsPagerFragment != null) {
            packsPagerFragment.onStoreRestored();
        }
    }

    @Override
    public void onPackDownloaded(String sku, boolean success) {
        super.onPackDownloaded(sku, success);
        // Remembers the grouping ID of the bought pack when it is known locally. Only a
        // successful download triggers a fragment refresh.
        ParseObject object = getHelper().getPack(sku);
        if (object != null) {
            String giId = object.getString("groupingID");
            AppPrefs.setLatestBoughtGroupId(getApplicationContext(), giId);
        }

        if (success) {
            refreshFragments();
        }
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        refreshFragments();
    }

    /**
     * Shared by download and restore callbacks; tells both attached store fragments to reload
     * their data.
     */
    private void refreshFragments() {
        BaseStoreFragment packsListFragment = (PacksListFragment) getSupportFragmentManager()
                .findFragmentByTag(PacksListFragment.class.getSimpleName());

        if (packsListFragment != null) {
            packsListFragment.onStoreUpdated();
        }

        BaseStoreFragment packsPagerFragment = (PacksPagerFragment) getSupportFragmentManager()
                .findFragmentByTag(PacksPagerFragment.class.getSimpleName());

        if (packsPagerFragment != null) {
            packsPagerFragment.onStoreUpdated();
        }
    }

    /**
     * Dismisses the loading dialog and forwards errorCode to each attached store fragment's
     * handleError.
     */
    @Override
    public void onError(int errorCode) {
        super.onError(errorCode);
        hideProgressDialog();

        BaseStoreFragment packsListFragment = (PacksListFragment) getSupportFragmentManager()
                .findFragmentByTag(PacksListFragment.class.getSimpleName());

        if (packsListFragment != null) {
            packsListFragment.handleError(errorCode);
        }

        BaseStoreFragment packsPagerFragment = (PacksPagerFragment) getSupportFragmentManager()
                .findFragmentByTag(PacksPagerFragment.class.getSimpleName());

        if (packsPagerFragment != null) {
            packsPagerFragment.handleError(errorCode);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps the custom top bar in sync with the activity title; titleView must already be set
        // when this runs.
        titleView.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForUpdates();
    }
}
