package com.zenretia.carebears.model;

/**
 * A term with a weight. Only the weight can change after construction.
 */
public class Sticker2 {

    private String term;
    private float weight;

    public Sticker2(String term, float weight) {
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
