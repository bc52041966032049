/*
 * Pairs a ParseConfig with a long timestamp. Both are set once in the constructor and only read
 * afterwards, and both are fields of the Serializable form.
 */
package com.zenretia.carebears.model;

import com.parse.ParseConfig;

import java.io.Serializable;

public class CacheStamp implements Serializable {
    private ParseConfig config;
    private long timestamp;

    public CacheStamp(ParseConfig config, long timestamp) {
        this.config = config;
        this.timestamp = timestamp;
    }

    public ParseConfig getConfig() {
        return config;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
