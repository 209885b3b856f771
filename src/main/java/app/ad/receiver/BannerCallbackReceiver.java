/*
 * Receives banner ad events broadcast under "<package>.mpg.banner.callback" and forwards them to
 * one listener held by a process-wide singleton. The "callback_event" int extra selects the event.
 * Show and click keep the listener. Show-fail and close end the flow and clear it, so a new
 * listener must be set before each banner. Events arrive only after register has been called with
 * a Context.
 */
package app.ad.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import app.sdk.listener.AdShowListener;
import app.sdk.log.LoggerFactory;

public final class BannerCallbackReceiver extends BroadcastReceiver {
    /**
     * Replaced by setListener; null after a show-fail or close, and events are then only logged.
     */
    public AdShowListener listener;

    public static class BannerReceiverHolder {
        @SuppressLint("StaticFieldLeak")
        public static final BannerCallbackReceiver INSTANCE = new BannerCallbackReceiver();

        public static BannerCallbackReceiver get() {
            return INSTANCE;
        }
    }
    private IntentFilter createFilter(String packageName) {
        // For package a.b the action is a.b.mpg.banner.callback; the broadcast sender must use the
        // same string.
        return new IntentFilter(String.format("%s.mpg.banner.callback", packageName));
    }
    public BannerCallbackReceiver() {
        super();
    }


    public static BannerCallbackReceiver getInstance() {
        return BannerReceiverHolder.get();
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
        // A broadcast without "callback_event" reads as 0 and falls to default, which returns
        // without logging or clearing.
        switch (intent.getIntExtra("callback_event", 0)) {
            case 1: {
                // show
                LoggerFactory.getLogger().log("BannerAdCallbackReceiver", "onShow");
                if (listener != null) {
                    listener.onAdShow();
                }
                return;
            }
            case 3: {
                // show fail
                String extra = intent.getStringExtra("callback_extra");
                LoggerFactory.getLogger().log("BannerAdCallbackReceiver", String.format("onShowFail %1s", extra));
                if (listener != null) {
                    // The code passed on is always 30008; only the "callback_extra" text comes
                    // from the broadcast.
                    listener.onAdShowFailed(30008, extra);
                }
                break;
            }
            case 5: {
                // close
                LoggerFactory.getLogger().log("BannerAdCallbackReceiver", "onAdClose");
                if (listener != null) {
                    listener.onAdClose();
                }
                break;
            }
            case 6: {
                // click
                LoggerFactory.getLogger().log("BannerAdCallbackReceiver", "onAdClick");
                if (listener != null) {
                    listener.onAdClick();
                }
                return;
            }
            default:
                return;
        }
        // Reached only through break, i.e. after show-fail or close; every other case returns
        // first.
        clearListener();
    }
}
