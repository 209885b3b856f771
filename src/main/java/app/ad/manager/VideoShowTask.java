/*
 * Runnable that AdManager.showVideo posts to the UI thread; it starts one rewarded video and hands
 * itself to VideoShowListener, which reads its manager, callback and activity.
 */
package app.ad.manager;

import android.app.Activity;
import android.util.Log;
import app.sdk.config.SdkApiFacade;

public class VideoShowTask implements Runnable {
    public final AdManager manager;
    public final AdCallback callback;
    public final int position;
    public final Activity activity;

    public VideoShowTask(AdManager manager, AdCallback callback, int position, Activity activity) {
        this.manager = manager;
        this.callback = callback;
        this.position = position;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on the UI thread, so only one video starts at a time; a request made while one is
        // showing fails at once.
        if (manager.isVideoShowing()) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        manager.setVideoShowing(true);
        // Only logs; the show still goes ahead when the SDK did not report video support.
        if (!manager.isVideoReady()) {
            Log.e("Ad233Util", "video no support");
        }
        manager.setRewarded(false);
        SdkApiFacade.getApi().showVideoAd(position, new VideoShowListener(this));
    }
}
