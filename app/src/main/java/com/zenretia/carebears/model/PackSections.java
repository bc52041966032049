package com.zenretia.carebears.model;

import com.parse.ParseObject;

import java.util.List;

/**
 * Holds two lists of Parse objects as passed. The lists are stored without copying.
 */
public class PackSections {


    private final List<ParseObject> first;
    private final List<ParseObject> second;

    public PackSections(List<ParseObject> first, List<ParseObject> second) {
        this.first = first;
        this.second = second;
    }

    public List<ParseObject> getFirst() {
        return first;
    }

    public List<ParseObject> getSecond() {
        return second;
    }
}
