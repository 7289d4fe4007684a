package com.bridetia.iab.myket;

import com.bridetia.iab.StoreIabResult;

/**
 * The outcome of an operation of {@link IabHelper}.
 */
public class IabResult extends StoreIabResult {

    IabResult(int response, String message) {
        super(response, message);
    }
}
