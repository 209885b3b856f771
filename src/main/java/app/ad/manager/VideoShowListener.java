/*
 * Turns the SDK's video events into AdManager state changes and one AdCallback result for the
 * VideoShowTask that created it. Show failure reports onFailed. Close reports onSuccess if a
 * reward came first, otherwise onClosed(false). videoShowing is cleared on close, skip and failure
 * so another video can start.
 */
package app.ad.manager;

import android.util.Log;
import app.sdk.listener.AdShowListener;

public class VideoShowListener implements AdShowListener.VideoAdListener {
    public final VideoShowTask task;

    public VideoShowListener(VideoShowTask task) {
        this.task = task;
    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onVideoClose(Boolean isComplete) {
        Log.e("Ad233Util", "video onVideoClose:" + isComplete);
        // Requests a banner through preloadBanner, which bypasses the banner interval and close
        // cap.
        task.manager.preloadBanner(task.activity);
        task.manager.setVideoShowing(false);
    }

    @Override
    public void onAdShowFailed(int code, String message) {
        task.manager.setVideoShowing(false);
        Log.e("Ad233Util", "video onVideoShowFail:code:" + code + "----msg:::" + message);
        task.callback.onFailed();
    }

    @Override
    public void onAdClose() {
        Log.e("Ad233Util", "video onAdClose");
        task.manager.setVideoShowing(false);
        // rewarded was reset to false in VideoShowTask.run, so only a reward from this show yields
        // onSuccess.
        if (task.manager.isRewarded()) {
            task.callback.onSuccess();
        } else {
            task.callback.onClosed(false);
        }
    }

    @Override
    public void onAdReward() {
        Log.e("Ad233Util", "video onVideoReward");
        task.manager.preloadBanner(task.activity);
        task.manager.setRewarded(true);
    }

    @Override
    public void onAdSkip() {
        Log.e("Ad233Util", "video onVideoShowSkip");
        task.manager.setVideoShowing(false);
    }
}
