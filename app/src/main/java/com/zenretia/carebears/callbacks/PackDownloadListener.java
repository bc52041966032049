/*
 * Declares the two ways a pack download ends: an unzip result or a Parse error.
 */
package com.zenretia.carebears.callbacks;

import com.parse.ParseException;

/**
 * Completion callback for pack downloads; success is false when unzipping failed.
 */
public interface PackDownloadListener
{

    void onResult(boolean success);

    void onError(ParseException e);
}
