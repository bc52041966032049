/*
 * Runs the image-pack setup synchronously with the application context and returns true once it
 * finishes; a failure surfaces as an exception, not as false.
 */
package com.zenretia.carebears.config;

import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.main.CareBearApplication;

public class PrepareImagesTask extends BooleanTask {
    @Override
    public Boolean call() throws Exception {
        return prepareImages();
    }

    public Boolean prepareImages() throws Exception {
        ImagePackManager manager = new ImagePackManager(CareBearApplication.getInstance());
        manager.initPacks();

        return Boolean.TRUE;
    }
}
