package com.zenretia.carebears.callbacks;

/**
 * Events for an image pack operation: start, progress, per-item result and final outcome.
 */
public interface ImagePackListener
{
    void onStart();

    void onProgress(int progress);

    void onItem(String key, boolean success);

    void onSuccess();

    void onCancel();

    void onFailure();
}
