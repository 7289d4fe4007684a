package com.bridetia.iab.bazaar;

import com.bridetia.iab.StoreIabResult;

/**
 * The outcome of an operation of {@link BazaarIabHelper}.
 */
public class BazaarIabResult extends StoreIabResult {

    BazaarIabResult(int response, String message) {
        super(response, message);
    }
}
