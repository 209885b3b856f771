/*
 * Static entry points that register all three callback receivers on one Context and set each
 * receiver's listener. Registering and setting listeners are independent steps, so a listener may
 * be set before or after registerAll. Broadcasts are delivered only after registration.
 */
package app.ad.receiver;

import android.content.Context;
import app.sdk.listener.AdShowListener;

public final class CallbackRegistry {
    public static void registerAll(Context context) {
        VideoCallbackReceiver.getInstance().register(context);
        InterstitialCallbackReceiver.getInstance().register(context);
        BannerCallbackReceiver.getInstance().register(context);
    }
    public static void setVideoListener(AdShowListener.VideoAdListener listener) {
        VideoCallbackReceiver.getInstance().setListener(listener);
    }
    public static void setBannerListener(AdShowListener listener) {
        BannerCallbackReceiver.getInstance().setListener(listener);
    }
    public static void setInterstitialListener(AdShowListener listener) {
        InterstitialCallbackReceiver.getInstance().setListener(listener);
    }
}
