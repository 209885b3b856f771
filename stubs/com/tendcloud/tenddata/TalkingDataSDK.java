/*
 * Stand-in for the analytics SDK, which no package registry serves. Each call is written to
 * Logcat under the tag "TalkingData" instead of being sent; the device id comes from the device.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public final class TalkingDataSDK {
    private static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channelId, String custom) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channelId + " custom=" + custom);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onLogin(String accountId, TalkingDataProfile profile) {
        Log.i(TAG, "onLogin account=" + accountId + " " + profile);
    }

    public static void onProfileUpdate(TalkingDataProfile profile) {
        Log.i(TAG, "onProfileUpdate " + profile);
    }

    public static void onEvent(Context context, String eventId, double value, Map<String, Object> params) {
        Log.i(TAG, "onEvent " + eventId + " value=" + value + " params=" + params);
    }

    public static void onLevelPass(String accountId, String levelId) {
        Log.i(TAG, "onLevelPass account=" + accountId + " level=" + levelId);
    }
}
