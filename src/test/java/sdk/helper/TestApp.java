/*
 * Robolectric builds this application for the tests, and this class also holds the tests' helpers.
 * start clears the singletons and sets the static config that getSdkConfig hands the SDK, so it
 * must run before anything reads the app. serveSwitches and label prepare the files that
 * ConfigServer serves. requests reads the ad broadcasts the app has sent, and answer sends replies
 * shaped like the ad host's. waitFor drives the main looper while background threads finish,
 * Recorder logs callbacks in order, and logged searches ShadowLog.
 */
package sdk.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ad.manager.AdCallback;
import app.ad.manager.AdManager;
import app.sdk.core.SdkManager;
import app.sdk.listener.AdShowListener;
import app.tracking.TalkingDataUtil;
import configserver.ConfigServer;
import sdk.popup.PopupSdk;

/**
 * The game's part for the tests. Test classes load it lazily, so that each test sets the config
 * (and the config server) before the app starts.
 */
public class TestApp extends BaseApplication {
    /**
     * The field is static because Robolectric, not the test, creates the application. It stays
     * null until start assigns it, and getSdkConfig returns it as is.
     */
    static SdkConfig config;

    static SdkConfig config(String labelName, String channelId, String appKey, int interstitialId, int rewardId, int bannerId) {
        // The second field is always "233" and the e-mail is fixed, so with channelId "channel-1"
        // analytics logs "appId=channel-1 channel=233".
        return new SdkConfig(labelName, "233", channelId, "help@game.test", appKey, interstitialId, rewardId, bannerId);
    }

    /**
     * Clears the singletons that an earlier test's app left in this sandbox, then starts the app.
     */
    static TestApp start(SdkConfig sdkConfig) throws Exception {
        // Each of these classes must declare a field named exactly "instance", or getDeclaredField
        // throws and the test fails. setAccessible lets the reset reach it even when it is not
        // visible from this package, and the null target works because the field is static.
        for (Class<?> c : new Class<?>[]{LabelConfig.class, SdkHelper.class, PopupSdk.class, SdkManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        AdManager.instance = null;
        TalkingDataUtil.instance = null;
        config = sdkConfig;
        return (TestApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Points LabelConfig at the config-server stand-in serving folder, with a city in 广东 and
     * the location list 广东 = 1, 北京 = 2.
     */
    static ConfigServer serveSwitches(File folder) throws Exception {
        // The text is written as UTF-8, so the Chinese province name reaches the reader byte for
        // byte.
        write(new File(folder, "cityjson"), "var returnCitySN = {\"cname\": \"广东省广州市\"};");
        write(new File(folder, "label/config.json"), "{\"code\":1000,\"data\":[{\"id\":1,\"name\":\"广东\"},{\"id\":2,\"name\":\"北京\"}]}");
        ConfigServer server = new ConfigServer(folder);
        LabelConfig.cityUrl = server.url() + "/cityjson";
        LabelConfig.labelBaseUrl = server.url() + "/label";
        return server;
    }

    /**
     * A label config: blocked ids, then the common, special and self switches as JSON arrays.
     */
    static String label(String blocked, String common, String special, String self) {
        // For example, label("1", "[]", "[]", "[]") gives
        // {"code":1000,"data":{"blocked":"1","common":[],"special":[],"selfswitch":[]}}. Only
        // blocked is quoted, so the other three must already be valid JSON.
        return "{\"code\":1000,\"data\":{\"blocked\":\"" + blocked + "\",\"common\":" + common
                + ",\"special\":" + special + ",\"selfswitch\":" + self + "}}";
    }

    static void write(File file, String text) throws Exception {
        // mkdirs creates subfolders such as "label" for "label/config.json". Its result is
        // ignored, so a failure shows up only when Files.write throws.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lets the network threads answer and the clock run a second at a time, for at most 20 s.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        // The loop makes at most 200 turns of 100 ms real sleep, about 20 s of wall time. Each
        // turn also advances the paused main looper by 1 s, so delayed tasks of up to 200 s of
        // virtual time can run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // This repeats the check once more, so a condition that never became true fails the test
        // here instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    /**
     * The ad requests of one kind ("cm", "interstitial", "banner") sent so far, by position.
     */
    static List<Integer> requests(Application app, String kind) {
        List<Integer> positions = new ArrayList<>();
        // The list holds every broadcast the app has sent, including the replies from answer, so
        // both the action and the kind must match. A request without a position counts as 0.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (SdkManager.ACTION_SHOW_AD.equals(intent.getAction()) && kind.equals(intent.getStringExtra("kind"))) {
                positions.add(intent.getIntExtra("position", 0));
            }
        }
        return positions;
    }

    /**
     * Answers as the ad host would, for one kind of ad.
     */
    static void answer(Application app, String kind, int event, String extra) {
        // The action follows the same package + ".mpg." + kind + ".callback" pattern that
        // AdHostReceiver replies on.
        app.sendBroadcast(new Intent(app.getPackageName() + ".mpg." + kind + ".callback")
                .putExtra("callback_event", event).putExtra("callback_extra", extra));
        // Running the main looper delivers the broadcast before the method returns, so the caller
        // can check the results at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records what the ad layer calls, in order.
     */
    static class Recorder implements AdCallback, AdShowListener.VideoAdListener {
        /**
         * Entries are kept in arrival order, and the close callbacks record their flag, for
         * example "closed true" or "videoClose false".
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onSuccess() { calls.add("success"); }
        @Override public void onClosed(boolean isPlayEnd) { calls.add("closed " + isPlayEnd); }
        @Override public void onFailed() { calls.add("failed"); }
        @Override public void onAdShowFailed(int code, String message) { calls.add("showFailed " + code + " " + message); }
        @Override public void onAdShow() { calls.add("show"); }
        @Override public void onAdClose() { calls.add("close"); }
        @Override public void onAdClick() { calls.add("click"); }
        @Override public void onVideoClose(Boolean isComplete) { calls.add("videoClose " + isComplete); }
        @Override public void onAdReward() { calls.add("reward"); }
        @Override public void onAdSkip() { calls.add("skip"); }
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The search returns on the first message that contains text, so a fragment such as
            // "level=3" is enough.
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Returning true here and in isPopupEnabled means initSdk also takes the analytics and
        // popup paths in every test.
        return true;
    }

    @Override
    public boolean isPopupEnabled() {
        return true;
    }

    @Override
    public SdkConfig getSdkConfig() {
        return config;
    }

    @Override
    public Drawable getLogo() {
        return null;
    }

    @Override
    public String getAppName() {
        return "测试游戏";
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return null;
    }
}
