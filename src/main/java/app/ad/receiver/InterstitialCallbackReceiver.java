/*
 * Receives interstitial ad events broadcast under "<package>.mpg.interstitial.callback" and passes
 * them to a single listener on a process-wide singleton. The "callback_event" int extra picks the
 * event. Show and click leave the listener set. Show-fail and close are terminal and drop it, so
 * each interstitial needs a fresh setListener call. Nothing is received until register is given a
 * Context.
 */
package app.ad.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import app.sdk.listener.AdShowListener;
import app.sdk.log.LoggerFactory;

public final class InterstitialCallbackReceiver extends BroadcastReceiver {
    /**
     * Set by setListener and cleared after show-fail or close; while null, events are only logged.
     */
    public AdShowListener listener;

    public InterstitialCallbackReceiver() {
        super();
    }

    public static class InterstitialReceiverHolder {
        @SuppressLint("StaticFieldLeak")
        public static final InterstitialCallbackReceiver INSTANCE = new InterstitialCallbackReceiver();

        public static InterstitialCallbackReceiver get() {
            return INSTANCE;
        }
    }

    private IntentFilter createFilter(String packageName) {
        // With package a.b the filter matches action a.b.mpg.interstitial.callback, which the
        // sender must broadcast.
        return new IntentFilter(String.format("%s.mpg.interstitial.callback", packageName));
    }

    public static InterstitialCallbackReceiver getInstance() {
        return InterstitialReceiverHolder.get();
    }

    private void clearListener() {
        listener = null;
    }

    public void register(Context context) {
        if (context != null) {
            context.registerReceiver(this, createFilter(context.getPackageName()));
        }
    }

    public void setListener(AdShowListener listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "callback_event" extra gives 0, which hits default and returns with nothing
        // logged and the listener kept.
        switch (intent.getIntExtra("callback_event", 0)) {
            case 1: {
                // show
                LoggerFactory.getLogger().log("InterstitialAdCallbackReceiver", "onShow");
                if (listener != null) {
                    listener.onAdShow();
                }
                return;
            }
            case 3: {
                // show fail
                String extra = intent.getStringExtra("callback_extra");
                LoggerFactory.getLogger().log("InterstitialAdCallbackReceiver",  String.format("onShowFail %1s", extra));
                if (listener != null) {
                    // Always reports code 30008; the message is the broadcast's "callback_extra",
                    // possibly null.
                    listener.onAdShowFailed(30008, extra);
                }
                break;
            }
            case 5: {
                // close
                LoggerFactory.getLogger().log("InterstitialAdCallbackReceiver", "onAdClose");
                if (listener != null) {
                    listener.onAdClose();
                }
                break;
            }
            case 6: {
                // click
                LoggerFactory.getLogger().log("InterstitialAdCallbackReceiver", "onAdClick");
                if (listener != null) {
                    listener.onAdClick();
                }
                return;
            }
            default:
                return;
        }
        // Runs only after a break, from show-fail or close; show, click and unknown events return
        // before it.
        clearListener();
    }
}
