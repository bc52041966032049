/*
 * Shows and edits the emoji overlay service settings: an on/off checkbox, a save-photo checkbox, a
 * sticker-size field and the app version label. onCreate loads the current values from AppPrefs
 * and the running-service state into the fields and widgets. User changes are written straight
 * back to AppPrefs as they happen. The service checkbox is gated on overlay permission throughout:
 * it is only restored when permission is held, and toggling without it requests permission instead
 * of starting anything. The last request's outcome re-applies the saved checkbox state.
 */
package com.zenretia.carebears.ui.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenretia.carebears.R;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.ui.activities.abs.AbsActionBarActivity;
import com.zenretia.carebears.ui.widgets.NumericEditText;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.IntentHelper;
import com.zenretia.carebears.util.NumberRangeFilter;
import com.zenretia.carebears.util.PermissionUtils;

/**
 * Main configurations screen.
 */
public class SettingsActivity extends AbsActionBarActivity implements TextWatcher, View.OnClickListener {

    /**
     * Snapshots taken in onCreate; onRequestPermissionsResult reuses them rather than re-reading
     * prefs, so they reflect the state at screen creation.
     */
    private boolean serviceOn;
    private boolean saveOn;
    private boolean emojiRunning;
    private NumericEditText sizeEditText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        serviceOn = AppPrefs.isEmojiServiceEnabled(getApplicationContext());
        saveOn = AppPrefs.isEmojiSavePhoto(getApplicationContext());
        emojiRunning = CareBearApplication.isEmojiServiceRunning(getApplicationContext());
        final int stickerSize = AppPrefs.getStickerSize(getApplicationContext());

        final CheckBox serviceCheckbox = (CheckBox) findViewById(R.id.service_checkbox);
        final CheckBox saveCheckbox = (CheckBox) findViewById(R.id.save_checkbox);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.setting_toolbar_actionbar);

        sizeEditText = (NumericEditText) findViewById(R.id.sticker_size_value);
        sizeEditText.setText(String.valueOf(stickerSize));
        // Field gets a NumberRangeFilter built with bounds "0" and "100"; the text watcher is
        // attached after setText so the initial value is not written back to prefs.
        sizeEditText.setFilters(new InputFilter[]{new NumberRangeFilter("0", "100")});
        sizeEditText.addTextChangedListener(this);

        sizeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter (on key down only) hides the soft keyboard and is consumed by returning
                // true; every other key returns false and gets normal handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (view != null) {
                        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    return true;
                }

                return false;
            }

        });

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }

        Log.d("", "emoji service is running " + emojiRunning);

        if (saveCheckbox != null) {
            saveCheckbox.setChecked(saveOn);
        }

        // Without overlay permission the service checkbox keeps its layout default; with it, it is
        // checked only if the service is both enabled in prefs and actually running, so a stale
        // enabled flag shows as off.
        if (serviceCheckbox != null && PermissionUtils.canDrawOverlays(this)) {
            serviceCheckbox.setChecked(serviceOn && emojiRunning);
        }

        TextView versionText = (TextView) findViewById(R.id.settings_version_app);

        // If the package lookup fails the version label keeps its layout text and only the error
        // is logged.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(getString(R.string.version_text) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(SettingsActivity.class.getSimpleName(), e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Assumes the menu built by the superclass contains action_settings; the gear entry is
        // hidden on this screen.
        MenuItem gearItem = menu.findItem(R.id.action_settings);
        gearItem.setVisible(false);
        return true;
    }

    /**
     * Without overlay permission it asks for it, forces the box back to unchecked and leaves the
     * stored preference untouched. With permission the service is started or stopped to match the
     * new checked state, and only then is that state persisted.
     */
    public void checkBoxUpdate(final View view) {
        CheckBox checkBox = (CheckBox) view;

        if (!PermissionUtils.canDrawOverlays(this)) {
            PermissionUtils.requestOverlayPermission(this);
            checkBox.setChecked(false);

        } else {
            if (checkBox.isChecked()) {
                CareBearApplication.startEmojiService(getApplicationContext());
            } else {
                CareBearApplication.stopEmojiService(getApplicationContext());
            }

            AppPrefs.setEmojiServiceEnabled(getApplicationContext(), checkBox.isChecked());
        }
    }

    public void checkBoxSaveUpdate(final View view) {
        CheckBox checkBox = (CheckBox) view;
        AppPrefs.setEmojiSavePhoto(getApplicationContext(), checkBox.isChecked());
    }

    @Override
    public void onClick(View v) {
        // Every click routed here opens help, whatever view was clicked.
        IntentHelper.openHelp(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String value = editable.toString();

        // An empty field, e.g. after deleting all digits, is not saved, so the last stored size
        // stays. Each other edit is saved at once: typing "4" then "5" stores 4, then 45.
        if (value.length() > 0) {
            AppPrefs.setStickerSize(getApplicationContext(), Integer.valueOf(sizeEditText.getText().toString()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 204 is handled. Permission counts as granted only if every result is
        // PERMISSION_GRANTED; once one is denied it stays false, and an empty result array leaves
        // it true.
        switch (requestCode) {
            case 204:
                boolean isPermissionGranted = true;
                for (int grantResult : grantResults) {
                    if (isPermissionGranted && grantResult == PackageManager.PERMISSION_GRANTED) {
                        isPermissionGranted = true;
                    } else {
                        isPermissionGranted = false;
                    }
                }

                if (isPermissionGranted) {
                    CheckBox serviceCheckbox = (CheckBox) findViewById(R.id.service_checkbox);
                    CheckBox saveCheckbox = (CheckBox) findViewById(R.id.save_checkbox);

                    // Re-applies the state snapshot from onCreate to both checkboxes.
                    serviceCheckbox.setChecked(serviceOn && emojiRunning);
                    saveCheckbox.setChecked(saveOn);
                }
                break;
        }
    }
}
