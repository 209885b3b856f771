/*
 * A lazily created singleton. init stores the application and app key, and every later call reads
 * them. All three show methods follow one path: check that init succeeded, hand the listener to
 * CallbackRegistry, then broadcast the request. Before a successful init, every show fails at once
 * with code 1002 and sends nothing.
 */
package app.sdk.core;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import app.ad.receiver.CallbackRegistry;
import app.sdk.api.SdkApi;
import app.sdk.config.SdkBuildConfig;
import app.sdk.listener.AdShowListener;
import app.sdk.listener.SdkInitListener;

/**
 * The ad layer. Each show hands its listener to CallbackRegistry and asks the ad host for the ad
 * with one ACTION_SHOW_AD broadcast; the host answers with "<package>.mpg.<kind>.callback"
 * broadcasts, which the registered receivers pass on to the listener.
 */
public final class SdkManager implements SdkApi {
    /**
     * Extras: "package" (where the answers go), "app_key", "kind" ("cm" video, "interstitial" or
     * "banner") and "position".
     */
    public static final String ACTION_SHOW_AD = SdkBuildConfig.APPLICATION_ID + ".SHOW_AD";

    /**
     * Created on the first getApi call; the method is synchronized, so two threads cannot each
     * create an instance.
     */
    private static SdkManager instance;

    /**
     * Null until the first successful init; canShow and isAdSupported use it as the "initialised"
     * flag.
     */
    private Application application;
    private String appKey;

    public static synchronized SdkApi getApi() {
        if (instance == null) instance = new SdkManager();
        return instance;
    }

    /**
     * An empty app key fails; a success registers the receivers once for each application.
     */
    @Override
    public void init(Application application, String appKey, SdkInitListener listener) {
        // Checked before anything is stored, so a failed init keeps the earlier application and
        // key.
        if (TextUtils.isEmpty(appKey)) {
            listener.onInitFailed(1001, "app key is empty");
            return;
        }
        // This is an identity comparison. A repeat init with the same application only replaces
        // the key and does not register the receivers again; a different application gets its own
        // registration.
        if (application != this.application) {
            CallbackRegistry.registerAll(application);
        }
        this.application = application;
        this.appKey = appKey;
        listener.onInitSuccess();
    }

    @Override
    public boolean isAdSupported(int type) {
        // The type is ignored: every kind counts as supported once init has succeeded.
        return application != null;
    }

    @Override
    public void showVideoAd(int position, AdShowListener.VideoAdListener listener) {
        // The listener is stored before the broadcast goes out, so an answer that comes back at
        // once already finds it.
        if (canShow(listener)) {
            CallbackRegistry.setVideoListener(listener);
            requestAd("cm", position);
        }
    }

    @Override
    public void showInterstitialAd(int position, AdShowListener listener) {
        if (canShow(listener)) {
            CallbackRegistry.setInterstitialListener(listener);
            requestAd("interstitial", position);
        }
    }

    @Override
    public void showBannerAd(int position, AdShowListener listener) {
        if (canShow(listener)) {
            CallbackRegistry.setBannerListener(listener);
            requestAd("banner", position);
        }
    }

    /**
     * Reports the failure through the listener and returns false, so the caller skips both the
     * registry and the broadcast.
     */
    private boolean canShow(AdShowListener listener) {
        if (application == null) {
            listener.onAdShowFailed(1002, "sdk not initialised");
        }
        return application != null;
    }

    /**
     * application is non-null here, because every caller has passed canShow first.
     */
    private void requestAd(String kind, int position) {
        application.sendBroadcast(new Intent(ACTION_SHOW_AD)
                .putExtra("package", application.getPackageName())
                .putExtra("app_key", appKey)
                .putExtra("kind", kind)
                .putExtra("position", position));
    }
}
