/*
 * Drives banner, interstitial and rewarded-video ads through the SDK facade from one shared
 * instance. init starts the SDK and records which ad kinds are supported. Each show method checks
 * shared flags, then calls the SDK on the activity's UI thread. Banners are held back by a
 * one-minute gate, which intervalHandler resets, and by a cap on user closes. VideoShowTask and
 * VideoShowListener set and clear the video flags.
 */
package app.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import app.sdk.config.SdkApiFacade;
import app.sdk.listener.AdShowListener;
import app.sdk.listener.SdkInitListener;

public class AdManager {
    public static AdManager instance;

    /**
     * Set true by init when the SDK reports type 1 supported; VideoShowTask only logs when it is
     * false.
     */
    public boolean videoReady = false;
    public boolean interstitialReady = false;
    /**
     * Gates preloadBanner and showBanner; no code in this class sets it false.
     */
    public boolean supportAd = true;
    /**
     * Cleared by VideoShowTask before each video and set by onAdReward; on close it decides
     * onSuccess over onClosed.
     */
    public boolean rewarded = false;
    /**
     * True from VideoShowTask.run until the video closes, fails or is skipped; while true a second
     * video and any interstitial fail.
     */
    public boolean videoShowing = false;

    /**
     * Counts banner closes only while banner1Enabled is false; once it reaches 5 every showBanner
     * fails, and nothing in this class resets it.
     */
    public int bannerCloseCount = 0;
    public boolean bannerIntervalPassed = true;
    // Re-allows banners once the delayed message arrives
    public Handler intervalHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            bannerIntervalPassed = true;
        }
    };

    public boolean bannerEnabled = true;
    public boolean banner1Enabled = false;

    public AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    boolean isVideoShowing() {
        return videoShowing;
    }

    void setVideoShowing(boolean videoShowing) {
        this.videoShowing = videoShowing;
    }

    boolean isVideoReady() {
        return videoReady;
    }

    boolean isRewarded() {
        return rewarded;
    }

    void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }


    /**
     * Shows a banner at fixed position 666 with a listener that ignores every event, so it skips
     * showBanner's switch, interval and close-cap checks; only supportAd gates it.
     */
    public void preloadBanner(Activity activity) {
        if (!supportAd) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkApiFacade.getApi().showBannerAd(666, new AdShowListener() {
                    @Override
                    public void onAdShowFailed(int code, String message) {
                    }

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onAdClick() {
                    }
                });
            }
        });
    }


    /**
     * Forwards the SDK result to callback, which may be null; the error text joins code and
     * message, e.g. code 2 and msg x give "code:2-------------msg:x".
     */
    public void init(Application application, String appKey, InitCallback callback) {

        SdkApiFacade.getApi().init(application, appKey, new SdkInitListener() {
            @Override
            public void onInitSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onInitFailed(int code, String message) {
                if (callback != null) {
                    callback.onError("code:" + code + "-------------msg:" + message);
                }

            }
        });
        // Read right after init is started, not in onInitSuccess, so the flags hold what the SDK
        // reports at that moment; this method only ever sets them true.
        if (SdkApiFacade.getApi().isAdSupported(1)) {
            this.videoReady = true;
        }
        if (SdkApiFacade.getApi().isAdSupported(3)) {
            this.interstitialReady = true;
        }
    }

    public void setAdSwitches(boolean bannerEnabled, boolean banner1Enabled) {
        this.bannerEnabled = bannerEnabled;
        this.banner1Enabled = banner1Enabled;
    }

    /**
     * The four gates run on the caller's thread in this order and fail the callback synchronously;
     * only a call that passes all of them reaches the SDK on the UI thread.
     */
    public void showBanner(final Activity activity, int position, final AdCallback callback) {
        if (!bannerEnabled) {
            Log.e("jsAd233Util", "banner onAdShowFailed：控制banner显示了");
            if (callback != null) {
                callback.onFailed();
            }
            return;

        }
        if (!bannerIntervalPassed) {
            Log.e("jsAd233Util", "banner onAdShowFailed：间隔没超过1分钟");
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        if (bannerCloseCount >= 5) {
            Log.e("jsAd233Util", "banner onAdShowFailed: 手动关闭超过5次了");
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        if (!this.supportAd) {
            Log.e("jsAd233Util", "banner onAdShowFailed: noSupportAd");
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkApiFacade.getApi().showBannerAd(position, new AdShowListener() {

                    @Override
                    public void onAdShowFailed(int code, String message) {
                        Log.e("jsAd233Util", "banner onAdShowFailed:" + code + "...." + message);
                        if (callback != null) {
                            callback.onFailed();
                        }

                    }

                    @Override
                    public void onAdShow() {
                        // Set on an actual show, not on request, so a failed show leaves the gate
                        // open; a show at 0s blocks requests until the message fires at 60s.
                        AdManager.this.bannerIntervalPassed = false;
                        // Block further banners for one minute
                        AdManager.this.intervalHandler.sendEmptyMessageDelayed(1, 60 * 1000);
                    }

                    @Override
                    public void onAdClose() {
                        if (!AdManager.this.banner1Enabled)
                            AdManager.this.bannerCloseCount += 1;
                        if (callback != null) {
                            callback.onClosed(false);
                        }

                    }

                    @Override
                    public void onAdClick() {

                    }
                });
            }
        });
    }


    /**
     * This dereferences callback without a null check, so callers pass a non-null one; the SDK
     * call itself runs inside InterstitialShowTask on the UI thread.
     */
    public void showInterstitial(final Activity activity, final int position, final AdCallback callback) {
        Log.d("jsAd233Util", "===>>>JS调Java插屏广告3");
        if (!this.interstitialReady) {
            Log.e("jsAd233Util", "chaping noSupportAd");
            callback.onFailed();
            return;
        }
        if (videoShowing) {
            Log.e("jsAd233Util", "chaping video showing");
            callback.onFailed();
            return;
        }
        activity.runOnUiThread(new InterstitialShowTask(this, position, activity, callback));
    }


    /**
     * No checks here; VideoShowTask.run does them on the UI thread, so two quick calls are ordered
     * there and the second fails through videoShowing.
     */
    public void showVideo(final Activity activity, final int position, final AdCallback callback) {

        activity.runOnUiThread(new VideoShowTask(this, callback, position, activity));
    }
}
