/*
 * Holds one interstitial request (manager, position, activity and callback) as a Runnable. run()
 * asks the SdkApiFacade API to show the ad, with a listener that reads these same fields back.
 */
package app.ad.manager;

import android.app.Activity;
import app.sdk.config.SdkApiFacade;

public class InterstitialShowTask implements Runnable {
    public final AdManager manager;
    public final int position;
    public final Activity activity;
    public final AdCallback callback;

    public InterstitialShowTask(AdManager manager, int position, Activity activity, AdCallback callback) {
        this.manager = manager;
        this.position = position;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        SdkApiFacade.getApi().showInterstitialAd(position, new InterstitialShowListener(this));
    }
}
