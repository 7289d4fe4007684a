package com.bridetia.iab;

/**
 * The outcome of an operation of a {@link StoreIabHelper}: a response code (one of the store's billing codes, or one
 * of the helper's own negative codes) and a message.
 */
public class StoreIabResult {

    private final int response;
    private final String message;

    protected StoreIabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + StoreIabHelper.getResponseDesc(response) + ")";
    }

    public boolean isSuccess() {
        return response == StoreIabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
