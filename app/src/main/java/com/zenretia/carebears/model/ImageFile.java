/*
 * Fixed value describing one image by file name, pack name and an optional last-update date; the
 * date is exposed only as epoch milliseconds.
 */
package com.zenretia.carebears.model;

import java.util.Date;

/**
 * A free image: its file name, the name of the pack it belongs to and its last update.
 */
public class ImageFile {

    private String fileName;
    private String packName;
    private Date lastUpdate;

    public ImageFile(String fileName, String packName, Date lastUpdate) {
        this.fileName = fileName;
        this.packName = packName;
        this.lastUpdate = lastUpdate;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPackName() {
        return packName;
    }

    /**
     * In milliseconds; -1 when no update date is known.
     */
    public long getLastUpdate() {
        // -1 lets callers compare without a null check; any date after the epoch is greater.
        return lastUpdate == null ? -1 : lastUpdate.getTime();
    }
}
