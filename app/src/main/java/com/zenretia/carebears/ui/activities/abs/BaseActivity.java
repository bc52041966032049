/*
 * Shared activity base for dialogs, messages, fragment transactions and an update prompt.
 * checkForUpdates loads the remote ParseConfig in the background, asks UpdateChecker whether to
 * prompt, and shows a non-cancelable dialog whose update choice opens the update page; either
 * choice records AppPrefs.setNeedUpdate(true). One lazily created progress dialog is reused across
 * showProgressDialog calls.
 */
package com.zenretia.carebears.ui.activities.abs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.parse.ParseConfig;
import com.zenretia.carebears.R;
import com.zenretia.carebears.data.imageloading.task.error.LoadError;
import com.zenretia.carebears.imageloading.ParseConfigTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.util.AppActions;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.IntentHelper;
import com.zenretia.carebears.util.UpdateChecker;

/**
 * Base screen: one progress dialog, messages, fragments tagged by their class simple name, and the
 * update dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created on first use and reused; only its message changes between calls.
     */
    private ProgressDialog progressDialog;

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so only hideProgressDialog dismisses it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // Calling again while it is showing only updates the message instead of stacking dialogs.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String message) {
        AppActions.showMessage(this, message);
    }

    /**
     * Tagged by simple class name, so two fragments of the same class share a tag; not added to
     * the back stack.
     */
    public void addFragment(Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    public void replaceFragment(Fragment fragment, int containerId) {
        // Unlike addFragment, this goes on the back stack, so Back restores the previous fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The negative button is the update, the positive one goes on without it.
     */
    public void showUpdateDialogWithListener(ParseConfig config, DialogInterface.OnClickListener listener) {
        // The text comes from the androidUpdateMessage config key; because the dialog cannot be
        // cancelled, the user must pick a button.
        new AlertDialog.Builder(this)
                .setMessage(config.getString("androidUpdateMessage"))
                .setNegativeButton(R.string.button_update, listener)
                .setPositiveButton(R.string.button_later, listener)
                .setCancelable(false)
                .show();
    }

    protected void checkForUpdates() {
        new ParseConfigTask(new ResultListener<ParseConfig>() {
            @Override
            public void onSuccess(@NonNull ParseConfig config) {
                // isFinishing keeps the dialog off a closing activity, since the config arrives
                // asynchronously.
                if (!isFinishing() && UpdateChecker.shouldShowUpdate(getApplicationContext(), config)) {
                    showUpdateDialogWithListener(config, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // BUTTON_NEGATIVE is the update button set in
                            // showUpdateDialogWithListener.
                            if (i == DialogInterface.BUTTON_NEGATIVE) {
                                IntentHelper.openUpdatePage(BaseActivity.this);
                            }
                            // Written for both buttons, so choosing later records the same flag as
                            // choosing to update.
                            AppPrefs.setNeedUpdate(getApplicationContext(), true);
                        }
                    });
                }
            }

            @Override
            public void onError(LoadError error) {
                // No config, no dialog.
            }
        }).execute();
    }
}
