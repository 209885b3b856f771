/*
 * Turns the ad layer's events for one interstitial into the game's AdCallback. A show failure
 * becomes onFailed and a close becomes onClosed(true). A successful show asks the task's AdManager
 * to preload a banner on the same activity, and clicks are ignored.
 */
package app.ad.manager;

import android.util.Log;
import app.sdk.listener.AdShowListener;

public class InterstitialShowListener implements AdShowListener {
    public final InterstitialShowTask task;

    public InterstitialShowListener(InterstitialShowTask task) {
        this.task = task;
    }

    @Override
    public void onAdShowFailed(int code, String message) {
        task.callback.onFailed();
        Log.e("jsAd233Util", "chaping onAdShowFailed:" + message);
    }

    @Override
    public void onAdShow() {
        task.manager.preloadBanner(task.activity);
    }

    @Override
    public void onAdClose() {
        Log.e("jsAd233Util", "chaping onAdClose:");
        task.callback.onClosed(true);
    }

    @Override
    public void onAdClick() {
    }
}
