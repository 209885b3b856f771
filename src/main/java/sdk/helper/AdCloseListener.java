/*
 * A single callback; in SdkHelperTest, calling it queues the next ad round.
 */
package sdk.helper;

/**
 * Handed to AdController.tryShowAd; the game calls it when its own ad closes.
 */
public interface AdCloseListener {
    void onAdClosed();
}
