/*
 * Launch screen that waits for two independent signals, remote config and pack setup, before
 * routing onward. A delayed runnable starts the config fetch, whose success or failure both set
 * configReady. Store callbacks set packsReady on error or when billing stops. proceedIfReady runs
 * after each flag change and on resume; once both flags are set it either shows an update dialog
 * or opens the store and finishes. Returning with request code 123 opens the main screen.
 */
package com.zenretia.carebears.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.zenretia.carebears.R;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.data.imageloading.task.error.LoadError;
import com.zenretia.carebears.config.ConfigFetchTask;
import com.zenretia.carebears.ui.activities.abs.BaseStoreActivity;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.IntentHelper;
import com.zenretia.carebears.util.UpdateChecker;
import com.parse.ParseAnalytics;
import com.parse.ParseConfig;

/**
 * Launch screen.
 */
public class SplashActivity extends BaseStoreActivity {

    private boolean packsReady = false;
    private boolean configReady = false;

    private View progressView;
    /**
     * Stays null when the config fetch fails, and that null is what the update check then
     * receives.
     */
    private ParseConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParseAnalytics.trackAppOpenedInBackground(getIntent());
        setContentView(R.layout.activity_splash);
        progressView = findViewById(R.id.progress);

        final Handler handler = new Handler();
        // Holds the screen for 2000 ms before fetching config and showing the progress view; if
        // the activity is finishing by then, nothing is started.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    loadConfig();
                    progressView.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(this);
                }
            }
        }, 2000); // ms
    }

    private void loadConfig() {
        new ConfigFetchTask(new ResultListener<ParseConfig>() {
            @Override
            public void onSuccess(@NonNull ParseConfig parseConfig) {
                config = parseConfig;
                onConfigReady();
            }

            @Override
            public void onError(LoadError error) {
                // A failed fetch still marks config ready, so a network error cannot block the
                // splash; the update check just runs without fresh config.
                onConfigReady();
            }
        }).execute();
    }

    private void proceedIfReady() {
        if (isFinishing()) return;
        // Both flags must be set; whichever readiness event arrives second, or a later onResume,
        // triggers the routing, and it is evaluated again on every later call.
        if (packsReady && configReady) {
            if (UpdateChecker.shouldShowUpdate(getApplicationContext(), config)) {
                showUpdateDialogWithListener(config, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Negative button opens the update page and keeps this screen; positive
                        // opens the store and finishes. Any button press then records in prefs
                        // that an update is needed.
                        if (i == DialogInterface.BUTTON_NEGATIVE) {
                            IntentHelper.openUpdatePage(SplashActivity.this);
                        } else if (i == DialogInterface.BUTTON_POSITIVE) {
                            IntentHelper.openAppStore(SplashActivity.this);
                            finish();
                        }
                        AppPrefs.setNeedUpdate(SplashActivity.this.getApplicationContext(), true);
                    }
                });
            } else {
                IntentHelper.openAppStore(SplashActivity.this);
                finish();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 123 is acted on; it routes to the main screen and closes the
            // splash.
            case 123:
                IntentHelper.openMainScreen(this);
                finish();
                break;
        }
    }

    @Override
    public void onSetupSuccess() {
        super.onSetupSuccess();
        showProgressDialog("Updating images packs...");
        // A successful setup does not set packsReady; it only shows progress, reports available
        // pack updates and clears stored load errors.
        if (getHelper().getPackManager().anyNeedsUpdate(this)) {
            showMessage(getString(R.string.message_updates_available));
        }
        LoadError.clearErrors();
    }

    @Override
    public void onError(int errorCode) {
        // Both an error and billing stopped count as packs ready. A finished restore does
        // neither, so then only config can become ready.
        super.onError(errorCode);
        onPacksReady();
    }

    @Override
    public void onBillingStopped() {
        super.onBillingStopped();
        onPacksReady();
    }

    private void onConfigReady() {
        configReady = true;
        proceedIfReady();
    }

    private void onPacksReady() {
        packsReady = true;
        proceedIfReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        proceedIfReady();
    }

    @Override
    public void onRestoreFinished() {
    }
}
