/*
 * Exercises AdManager and SdkManager with AdHostReceiver registered as the ad host, or with
 * answers given directly through TestApp.answer. Every callback is recorded in a TestApp.Recorder,
 * and requests per ad kind are counted with TestApp.requests. The cases cover an interstitial
 * shown and one refused, failure before init, banner pacing and the close limit, and how numbered
 * host events map to listener calls. The main looper is idled after each request so the broadcast
 * and the host's answer arrive before the assertions.
 */
package sdk.helper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sdk.helper.TestApp.answer;
import static sdk.helper.TestApp.requests;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import adhost.AdHostReceiver;
import app.ad.manager.AdManager;
import app.sdk.core.SdkManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdLayerTest {

    /**
     * Uses an empty label name, so all switches stay off, and ad ids 1, 0, 0 (interstitial,
     * reward, banner, in the order SdkHelperTest's startGame uses). With init false, SdkManager
     * stays uninitialised, which is how the failure path is tested.
     */
    private TestApp startWithHost(boolean init) throws Exception {
        TestApp app = TestApp.start(TestApp.config("", "", "key", 1, 0, 0));
        AdHostReceiver.register(app);
        if (init) app.initSdk();
        return app;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInterstitialShowsAndClosesThroughTheHost() throws Exception {
        startWithHost(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestApp.Recorder shown = new TestApp.Recorder();
        TestApp.Recorder refused = new TestApp.Recorder();
        // The looper is idled between the two shows, so the first finishes before the second
        // starts. The position-7 show ends in onClosed(true) and the position-0 show in onFailed.
        AdManager.getInstance().showInterstitial(activity, 7, shown);
        idle();
        AdManager.getInstance().showInterstitial(activity, 0, refused);
        idle();

        assertEquals(asList("closed true"), shown.calls);
        assertEquals(asList("failed"), refused.calls);
    }

    @Test
    public void adsFailBeforeTheAdLayerIsInitialised() throws Exception {
        TestApp app = startWithHost(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestApp.Recorder video = new TestApp.Recorder();
        // Without init, SdkManager.canShow fails at once: the recorder gets "failed" and no cm
        // request reaches the host.
        AdManager.getInstance().showVideo(activity, 7, video);
        idle();

        assertEquals(asList("failed"), video.calls);
        assertEquals(0, requests(app, "cm").size());
    }

    @Test
    public void bannersWaitAMinuteStopAfterFiveClosesAndFollowTheSwitches() throws Exception {
        TestApp app = startWithHost(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager manager = AdManager.getInstance();
        TestApp.Recorder banner = new TestApp.Recorder();
        manager.showBanner(activity, 3, banner);
        idle();
        // The second banner comes within the same minute as the first, so it fails without a
        // request. That leaves one banner request and one recorded "failed".
        manager.showBanner(activity, 3, banner);
        assertEquals(1, requests(app, "banner").size());
        assertEquals(asList("failed"), banner.calls);

        // Six banners shown and the last five closed by the user: the first, left open, does not count.
        for (int shown = 2; shown <= 6; shown++) {
            // Each pass waits out the minute, shows a banner and answers it with event 5. The
            // recorder sees that as "closed false", and after five passes there are six requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            manager.showBanner(activity, 3, banner);
            idle();
            answer(app, "banner", 5, null);
        }
        assertEquals(6, requests(app, "banner").size());
        // A minute later the seventh show fails without a request, because five closes have now
        // been counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        manager.showBanner(activity, 3, banner);

        // Resetting the close count isolates the switch checks. With setAdSwitches(false, false)
        // the banner fails, and with the switches back but supportAd false it fails too; neither
        // adds a request.
        manager.bannerCloseCount = 0;
        manager.setAdSwitches(false, false);
        manager.showBanner(activity, 3, banner);
        manager.setAdSwitches(true, false);
        manager.supportAd = false;
        manager.showBanner(activity, 3, banner);
        assertEquals(6, requests(app, "banner").size());
        // The expected order: the early failure, five closes, the failure after five closes, then
        // the two refused shows.
        assertEquals(asList("failed", "closed false", "closed false", "closed false", "closed false", "closed false",
                "failed", "failed", "failed"), banner.calls);
    }

    @Test
    public void hostBroadcastsReachTheListenerHandedToTheRegistry() throws Exception {
        // No host is registered. The test plays the host with answer and asserts without idling,
        // so each event reaches the listener as it is sent.
        TestApp app = TestApp.start(TestApp.config("", "", "key", 1, 0, 0));
        app.initSdk();
        TestApp.Recorder video = new TestApp.Recorder();
        SdkManager.getApi().showVideoAd(5, video);
        // Event 1 gives show, 2 skip, 4 reward and 6 click. Event 5 with "true" gives videoClose
        // true and then close, and the event 1 sent after the close adds nothing.
        for (int event : new int[]{1, 2, 4, 6}) answer(app, "cm", event, null);
        answer(app, "cm", 5, "true");
        answer(app, "cm", 1, null);
        assertEquals(asList("show", "skip", "reward", "click", "videoClose true", "close"), video.calls);

        TestApp.Recorder interstitial = new TestApp.Recorder();
        SdkManager.getApi().showInterstitialAd(5, interstitial);
        // Event 3 is a show failure: its extra becomes the message, reported with code 30008. The
        // show event sent afterwards is not passed on.
        answer(app, "interstitial", 3, "no fill");
        answer(app, "interstitial", 1, null);
        assertEquals(asList("showFailed 30008 no fill"), interstitial.calls);

        TestApp.Recorder banner = new TestApp.Recorder();
        SdkManager.getApi().showBannerAd(5, banner);
        // For banners, events 1, 6 and 5 give show, click and close; a banner close carries no
        // flag.
        answer(app, "banner", 1, null);
        answer(app, "banner", 6, null);
        answer(app, "banner", 5, null);
        assertEquals(asList("show", "click", "close"), banner.calls);
    }
}
