/*
 * Activity base that adds the main menu and a prepared wait dialog on top of BaseActivity.
 * onCreate builds the dialog but does not show it; subclasses show widgetDialog themselves and
 * dismiss it with hideDialog.
 */
package com.zenretia.carebears.ui.activities.abs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenretia.carebears.R;
import com.zenretia.carebears.util.IntentHelper;

/**
 * A screen with the action bar menu, whose settings item opens the settings screen, and a wait
 * dialog.
 */
public class AbsActionBarActivity extends BaseActivity {

    /**
     * Ready after super.onCreate and null before it.
     */
    protected Dialog widgetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.message_wait));
        widgetDialog = dialog;
    }

    protected void hideDialog(Dialog dialog) {
        // A null dialog or one not showing is ignored, so repeated calls do no harm.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The settings item calls IntentHelper.openMainScreen and consumes the event; other
            // items go to the superclass.
            IntentHelper.openMainScreen(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
