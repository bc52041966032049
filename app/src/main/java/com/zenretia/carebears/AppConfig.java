/*
 * Holds compile-time constants used across the app: a sender id, the billing public key and a
 * debug flag.
 */
package com.zenretia.carebears;

/**
 * Build-wide settings: the GCM sender id saved with the installation and the billing licence key.
 */
public class AppConfig {
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Base64 X.509 public key that every purchase signature is verified against.
     */
    public static final String PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

    public static final boolean debug = false;
}
