package com.obrador.music.equalizer.volume.basebooster.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public class IabException extends Exception {
    /**
     * Without a message, getMessage() returns null.
     */
    public IabException() {}

    public IabException(String message) {
        super(message);
    }
}
