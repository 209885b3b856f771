/*
 * Receives rewarded-video events broadcast under "<package>.mpg.cm.callback" and forwards them to
 * the single VideoAdListener held by a process-wide singleton. Besides show, fail, close and click
 * it handles skip and reward, which, like show and click, keep the listener. Show-fail and close
 * end the flow and clear the listener, so a new one must be set before the next video.
 */
package app.ad.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import app.sdk.listener.AdShowListener;
import app.sdk.log.LoggerFactory;

public final class VideoCallbackReceiver extends BroadcastReceiver {
    /**
     * Null after a terminal event; later broadcasts are then only logged.
     */
    public AdShowListener.VideoAdListener listener;

    public VideoCallbackReceiver() {
        super();
    }

    public static class VideoReceiverHolder {
        @SuppressLint("StaticFieldLeak")
        public static final VideoCallbackReceiver INSTANCE = new VideoCallbackReceiver();

        public static VideoCallbackReceiver get() {
            return INSTANCE;
        }
    }
    private IntentFilter createFilter(String packageName) {
        return new IntentFilter(String.format("%s.mpg.cm.callback", packageName));
    }

    public static VideoCallbackReceiver getInstance() {
        return VideoReceiverHolder.get();
    }

    private void clearListener() {
        listener = null;
    }


    public void register(Context context) {
        if (context != null) {
            context.registerReceiver(this, createFilter(context.getPackageName()));
        }
    }

    public void setListener(AdShowListener.VideoAdListener listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without "callback_event" reads as 0 and hits default, which returns without
        // logging or clearing.
        switch (intent.getIntExtra("callback_event", 0)) {
            case 1: {
                // show
                LoggerFactory.getLogger().log("VideoAdCallbackReceiver", "onShow");
                if (listener != null) {
                    listener.onAdShow();
                }
                return;
            }
            case 2: {
                // skip
                LoggerFactory.getLogger().log("VideoAdCallbackReceiver", "onAdClickSkip");
                if (listener != null) {
                    listener.onAdSkip();
                }
                return;
            }
            case 3: {
                // show fail
                String extra = intent.getStringExtra("callback_extra");
                LoggerFactory.getLogger().log("VideoAdCallbackReceiver", String.format("onShowFail %1s", extra));
                if (listener != null) {
                    // The code passed on is always 30008; only the "callback_extra" text comes
                    // from the broadcast.
                    listener.onAdShowFailed(30008, extra);
                }
                break;
            }
            case 4: {
                // reward
                LoggerFactory.getLogger().log("VideoAdCallbackReceiver", "onAdReward");
                if (listener != null) {
                    listener.onAdReward();
                }
                return;
            }
            case 5: {
                // close
                LoggerFactory.getLogger().log("VideoAdCallbackReceiver", "onAdClose");
                if (listener != null) {
                    // Only the exact string "true" means completed; a missing extra gives false
                    // because equals is called on the literal.
                    String extra = intent.getStringExtra("callback_extra");
                    // onVideoClose runs before onAdClose, so with VideoShowListener the banner
                    // preload and flag reset happen before the callback gets its result.
                    listener.onVideoClose("true".equals(extra));
                    listener.onAdClose();
                }
                break;
            }
            case 6: {
                // click
                LoggerFactory.getLogger().log("VideoAdCallbackReceiver", "onAdClick");
                if (listener != null) {
                    listener.onAdClick();
                }
                return;
            }
            default:
                return;
        }
        // Reached only through break, after show-fail or close; every other case returns first.
        clearListener();
    }

}
