// Stand-in for the Adad ad SDK (ir.adad.client), which can't be had here: a plain stand-in that shows no ad.
package ir.adad.client;

import android.content.Context;

public final class Adad {

    private Adad() {
    }

    /** Nothing to set up: no ad is ever fetched. */
    public static void initialize(Context context) {
    }
}
