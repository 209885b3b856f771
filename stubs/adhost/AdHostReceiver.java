/*
 * Stand-in for the ad platform's host app, which shows the ads on a device and is not rebuilt
 * here. It hears SdkManager's request and answers at once with the broadcasts that a shown ad
 * brings: a video ("cm") shows, rewards and closes after playing to its end, an interstitial shows
 * and closes, a banner shows. An empty app key or a position of 0 or less fails, with the reason.
 * No ad is drawn.
 */
package adhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.sdk.core.SdkManager;

public final class AdHostReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        context.registerReceiver(new AdHostReceiver(), new IntentFilter(SdkManager.ACTION_SHOW_AD));
    }

    @Override
    public void onReceive(Context context, Intent request) {
        String kind = request.getStringExtra("kind");
        String answer = request.getStringExtra("package") + ".mpg." + kind + ".callback";
        int position = request.getIntExtra("position", 0);
        if (TextUtils.isEmpty(request.getStringExtra("app_key"))) {
            send(context, answer, 3, "app key is empty");
        } else if (position <= 0) {
            send(context, answer, 3, "no ad at position " + position);
        } else {
            send(context, answer, 1, null);
            if ("cm".equals(kind)) {
                send(context, answer, 4, null);
                send(context, answer, 5, "true");
            } else if ("interstitial".equals(kind)) {
                send(context, answer, 5, null);
            }
        }
    }

    private static void send(Context context, String action, int event, String extra) {
        context.sendBroadcast(new Intent(action).putExtra("callback_event", event).putExtra("callback_extra", extra));
    }
}
