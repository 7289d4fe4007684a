package com.bridetia.iab.bazaar;

/**
 * The outcome of an operation of {@link BazaarIabHelper}: a response code (one of Bazaar's billing codes, or one of
 * the helper's own negative codes) and a message.
 */
public class BazaarIabResult {

    private final int response;
    private final String message;

    BazaarIabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + BazaarIabHelper.getResponseDesc(response) + ")";
    }

    public boolean isSuccess() {
        return response == BazaarIabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
