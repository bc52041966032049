package com.zenretia.carebears.model;

import com.parse.ParseObject;

import java.util.List;

/**
 * The packs from the download list and the packs for sale, as passed. The lists are stored
 * without copying.
 */
public class PackSections {


    private final List<ParseObject> downloadPacks;
    private final List<ParseObject> packs;

    public PackSections(List<ParseObject> downloadPacks, List<ParseObject> packs) {
        this.downloadPacks = downloadPacks;
        this.packs = packs;
    }

    public List<ParseObject> getDownloadPacks() {
        return downloadPacks;
    }

    public List<ParseObject> getPacks() {
        return packs;
    }
}
