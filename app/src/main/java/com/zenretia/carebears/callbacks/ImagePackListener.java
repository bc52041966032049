package com.zenretia.carebears.callbacks;

/**
 * What the store reports: set up, an error code, a pack downloaded, billing stopped, a download
 * started and a restore done.
 */
public interface ImagePackListener
{
    void onSetupFinished();

    void onError(int errorCode);

    void onPackDownloaded(String sku, boolean success);

    void onBillingStopped();

    void onDownloadStarted();

    void onRestoreFinished();
}
