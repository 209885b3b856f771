/*
 * Callbacks for one ad show. The video variant adds a close with a completion flag, a reward and a
 * skip.
 */
package app.sdk.listener;

public interface AdShowListener {
    void onAdShowFailed(int code, String message);

    void onAdShow();

    void onAdClose();

    void onAdClick();

    interface VideoAdListener extends AdShowListener {
        void onVideoClose(Boolean isComplete);

        void onAdReward();

        void onAdSkip();
    }
}
