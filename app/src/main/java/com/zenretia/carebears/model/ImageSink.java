/*
 * Takes an image path to display; ImageAdapter holders push each bound path through it.
 */
package com.zenretia.carebears.model;

public interface ImageSink {
    public void setImagePath(String path);
}
