package com.zenretia.carebears.model;

import java.io.File;

/**
 * Immutable value. The pack name is kept exactly as given and is not derived from the file.
 */
public class Sticker {

    private final String name;
    private final File file;
    private final String packName;

    public Sticker(String name, String packName, File file) {
        this.name = name;
        this.file = file;
        this.packName = packName;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }


    public String getPackName() {
        return packName;
    }
}
