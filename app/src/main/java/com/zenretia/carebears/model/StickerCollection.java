package com.zenretia.carebears.model;

import java.util.HashMap;
import java.util.List;

/**
 * Wraps a map from a pack name to the remembered scales of its stickers.
 */
public class StickerCollection {

    private HashMap<String,List<StickerScale>> index;

    public StickerCollection(HashMap<String, List<StickerScale>> index) {
        this.index = index;
    }

    public HashMap<String, List<StickerScale>> getIndex() {
        return index;
    }
}
