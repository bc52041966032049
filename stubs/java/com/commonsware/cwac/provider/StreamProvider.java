/*
 * Stand-in for CWAC's StreamProvider (com.commonsware.cwac.provider), not served here: the support
 * library's FileProvider does the work, with the paths in the provider's meta-data.
 */
package com.commonsware.cwac.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class StreamProvider extends FileProvider {
    private static Context context;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        StreamProvider.context = context;
    }

    public static Uri getUriForFile(String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
