// Stand-in for the Adad ad SDK (ir.adad.client), which can't be had here: the banner listener the app implements.
package ir.adad.client;

import org.json.JSONObject;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onRemoveAdsRequested();

    void onMessageReceive(JSONObject message);
}
