package com.parse;

/**
 * Parse keeps its plugins in statics, and each test's application initialises them again.
 */
public class ParseReset {
    public static void reset() {
        Parse.destroy();
    }
}
