/*
 * Sits in Parse's package to reach its package-private destroy method and ParseConfig constructor
 * from tests.
 */
package com.parse;

import java.util.Map;

/**
 * Reaches Parse's package-private parts: its statics, which each test's application initialises
 * again, and a config with given values.
 */
public class ParseTestHelper {
    public static void reset() {
        Parse.destroy();
    }

    public static ParseConfig config(Map<String, Object> params) {
        return new ParseConfig(params);
    }
}
