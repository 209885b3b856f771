/*
 * The ad layer's contract: an init with an application and app key, a support check by ad type,
 * and one show call per ad kind. Each show call takes a position and a listener for the outcome.
 */
package app.sdk.api;

import android.app.Application;
import app.sdk.listener.AdShowListener;
import app.sdk.listener.SdkInitListener;

public interface SdkApi {
    void init(Application application, String appKey, SdkInitListener listener);

    boolean isAdSupported(int type);

    void showVideoAd(int position, AdShowListener.VideoAdListener listener);

    void showInterstitialAd(int position, AdShowListener listener);

    void showBannerAd(int position, AdShowListener listener);
}
