/*
 * Value holder whose weight setWeight changes in place, so everything holding the same instance
 * sees the new value; no range is enforced on the weight.
 */
package com.zenretia.carebears.model;

/**
 * A sticker's file name (term) and its remembered scale (weight). Only the weight can change
 * after construction.
 */
public class StickerScale {

    private String term;
    private float weight;

    public StickerScale(String term, float weight) {
        this.term = term;
        this.weight = weight;
    }

    public String getTerm() {
        return term;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
