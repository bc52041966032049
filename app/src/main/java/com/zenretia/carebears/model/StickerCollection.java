package com.zenretia.carebears.model;

import java.util.HashMap;
import java.util.List;

/**
 * Wraps a map from a key string to its list of weighted terms.
 */
public class StickerCollection {

    private HashMap<String,List<Sticker2>> index;

    public StickerCollection(HashMap<String, List<Sticker2>> index) {
        this.index = index;
    }

    public HashMap<String, List<Sticker2>> getIndex() {
        return index;
    }
}
