/*
 * On the boot broadcast, starts the emoji service again if the saved preference enables it;
 * startEmojiService does nothing if the service is already running.
 */
package com.zenretia.carebears.main.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.main.CareBearApplication;

/**
 * Handle start service on android boot.
 */
public class BootCompleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (AppPrefs.isEmojiServiceEnabled(context)) {
            CareBearApplication.startEmojiService(context);
        }

    }
}
