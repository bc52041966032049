package com.zenretia.carebears.model;

import java.io.File;

/**
 * Immutable value. The path is kept exactly as given and is not derived from the file.
 */
public class Sticker {

    private final String name;
    private final File file;
    private final String path;

    public Sticker(String name, String path, File file) {
        this.name = name;
        this.file = file;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }


    public String getPath() {
        return path;
    }
}
