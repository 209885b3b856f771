/*
 * Robolectric tests check three things about initSdk: it starts analytics and the ad layer when
 * the config has a channel id and an app key, it starts neither without them, and it lets
 * analytics events through only after it has run. Each test calls TestApp.start before touching
 * the app, and the checks read Logcat through ShadowLog.
 */
package sdk.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sdk.helper.TestApp.logged;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import app.ad.manager.AdManager;
import app.tracking.TalkingDataUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SdkStartTest {

    @Test
    public void initSdkStartsAnalyticsAndTheAdLayer() throws Exception {
        // The channel id appears as appId and the fixed "233" from TestApp.config appears as
        // channel, which gives the log line checked below.
        TestApp app = TestApp.start(TestApp.config("", "channel-1", "key", 1, 0, 0));
        // This must come before initSdk, because the analytics getDeviceId reads ANDROID_ID, and
        // that value becomes the login account "device-1".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        app.initSdk();

        assertTrue(logged("TalkingData", "init appId=channel-1 channel=233"));
        assertTrue(logged("TalkingData", "onLogin account=device-1 profile type=ANONYMOUS"));
        assertTrue(logged("TalkingData", "onProfileUpdate"));
        assertTrue(logged("233SDKHelper", "ad onInitSuccess"));
        assertTrue(AdManager.getInstance().videoReady);
        assertTrue(AdManager.getInstance().interstitialReady);
    }

    @Test
    public void withoutChannelIdOrAppKeyNeitherStarts() throws Exception {
        TestApp app = TestApp.start(TestApp.config("", "", "", 1, 0, 0));
        app.initSdk();

        assertTrue(ShadowLog.getLogsForTag("TalkingData").isEmpty());
        // The three spaces belong to the logged text, and logged matches it as a substring, so the
        // spaces must stay.
        assertTrue(logged("233SDKHelper", "ad   onInitFailed:code:1001"));
        assertFalse(AdManager.getInstance().interstitialReady);
    }

    @Test
    public void eventsReachAnalyticsOnlyAfterInit() throws Exception {
        TestApp app = TestApp.start(TestApp.config("", "channel-1", "key", 1, 0, 0));
        TalkingDataUtil analytics = TalkingDataUtil.getInstance();
        analytics.logEvent("start");
        analytics.levelPass("3");
        analytics.logEventWithLabel("buy", "sword");
        // Before init none of the three calls logs under "TalkingData"; the helper logs "not init"
        // under the tag "tdutil" instead.
        assertTrue(ShadowLog.getLogsForTag("TalkingData").isEmpty());
        assertTrue(logged("tdutil", "not init"));

        app.initSdk();
        analytics.logEvent("start");
        analytics.levelPass("3");
        analytics.logEventWithLabel("buy", "sword");
        // logEvent sends value 0.0 with empty params, while logEventWithLabel puts its label into
        // params under the key "label".
        assertTrue(logged("TalkingData", "onEvent start value=0.0 params={}"));
        assertTrue(logged("TalkingData", "level=3"));
        assertTrue(logged("TalkingData", "onEvent buy value=0.0 params={label=sword}"));
    }
}
