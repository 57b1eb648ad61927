/*
 * Carries a billing response code and a message. isSuccess accepts only 0, so a user cancel (1)
 * and every negative helper code count as failures.
 */
package com.obrador.music.equalizer.volume.basebooster.billing;

/**
 * Outcome of a billing operation: the billing response code, 0 for success, and a message that
 * tells what happened.
 */
public class IabResult {
    /**
     * Indexed by response code 0 to 8.
     */
    private static final String[] RESPONSE_NAMES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Example: code 7 with message "Buying x" prints "IabResult: Buying x (response 7: Item
        // already owned)"; -1001 and codes from 9 up print "Helper error".
        String name = response >= 0 && response < RESPONSE_NAMES.length ? RESPONSE_NAMES[response] : "Helper error";
        return "IabResult: " + message + " (response " + response + ": " + name + ")";
    }
}
