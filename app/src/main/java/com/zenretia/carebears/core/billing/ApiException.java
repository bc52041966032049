/*
 * Checked exception that wraps a billing query failure, with an optional underlying cause such as
 * a remote error.
 */
package com.zenretia.carebears.core.billing;

/**
 * The billing service could not answer a query.
 */
public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
