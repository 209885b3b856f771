/*
 * Drives SdkHelper from start to finish on Robolectric's main looper. A ConfigServer provides the
 * switches and, when asked for, AdHostReceiver acts as the ad host. Assertions cover the ad
 * requests per kind, Recorder calls, toasts, dialogs and started activities. runFor moves the fake
 * clock and runs every task due within that span, so round timings can be checked to the second.
 * The cases cover the banner at init, interstitial rounds and ad types, the game's own
 * AdController, reward video outcomes, exiting with a double back press and the floating menu.
 */
package sdk.helper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static sdk.helper.TestApp.label;
import static sdk.helper.TestApp.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import adhost.AdHostReceiver;
import app.ad.manager.AdManager;
import configserver.ConfigServer;
import game.happy.sdk.PrivacyPolicyActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SdkHelperTest {
    /**
     * Turns on the common switches cp and banner, without sp. Under this setting the interstitial
     * rounds run, and showRewardAd reports success without a request.
     */
    private static final String LOOP = switches("cp", "banner");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConfigServer server;
    private TestApp app;
    private Activity activity;
    /**
     * Controls the main looper, whose fake clock runFor moves forward.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private SdkHelper helper;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Starts the game with the given common switches (banner on), first round after 5 s and
     * rounds 20 s apart, and the ad host answering when host is set.
     */
    private void startGame(String common, int interstitialId, int rewardId, boolean host) throws Exception {
        // The fourth array sets cptlsj to 5 and cpsj to 20. The blocked-city list is empty, so the
        // common array always applies.
        server = TestApp.serveSwitches(folder.getRoot());
        TestApp.write(new File(folder.getRoot(), "label/game.json"), label("", common, "[]",
                "[{\"switchname\":\"cptlsj\",\"switchvalue\":\"5\"},{\"switchname\":\"cpsj\",\"switchvalue\":\"20\"}]"));
        // Interstitial and reward ids are taken from the arguments; the banner id is always 13.
        app = TestApp.start(TestApp.config("game", "", "key", interstitialId, rewardId, 13));
        if (host) AdHostReceiver.register(app);
        app.initSdk();
        // Waiting for the banner switch makes sure the loaded switches are in place before the
        // activity and helper are used.
        TestApp.waitFor(() -> LabelConfig.getInstance().isSwitchOn(app, "banner"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = SdkHelper.getInstance();
    }

    /**
     * Builds a common array with each name set to 1; for example, switches("cp") gives
     * [{"switchname":"cp","switchvalue":1}].
     */
    private static String switches(String... names) {
        StringBuilder common = new StringBuilder();
        for (String name : names) {
            common.append(common.length() == 0 ? "[" : ",").append("{\"switchname\":\"").append(name).append("\",\"switchvalue\":1}");
        }
        return common.append("]").toString();
    }

    /**
     * Starts with no config server and an empty label, so every switch stays off, and ad ids 11,
     * 0, 13. It is used where only the back key and the menu matter.
     */
    private void startWithoutSwitches() throws Exception {
        app = TestApp.start(TestApp.config("", "", "key", 11, 0, 13));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = SdkHelper.getInstance();
        helper.init(activity, null);
    }

    private void runFor(int seconds) {
        looper.idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void initShowsTheBannerAndQueuesTheFirstRound() throws Exception {
        // banner1 is added so both banner flags come on. With banner support set, init requests
        // banner 13 straight away.
        startGame(switches("cp", "banner", "banner1"), 11, 0, true);
        helper.setBannerSupported(true);
        helper.init(activity, null);
        looper.idle();

        assertTrue(AdManager.getInstance().bannerEnabled);
        assertTrue(AdManager.getInstance().banner1Enabled);
        assertEquals(asList(13), requests(app, "banner"));
        // The first round comes at 5 s: nothing at 4 s, then interstitial 11 one second later.
        runFor(4);
        assertEquals(0, requests(app, "interstitial").size());
        runFor(1);
        assertEquals(asList(11), requests(app, "interstitial"));
    }

    @Test
    public void eachClosedInterstitialQueuesTheNextRound() throws Exception {
        startGame(LOOP, 11, 0, true);
        helper.init(activity, null);
        // Rounds are 20 s apart: still one request at 24 s, and the second at 25 s.
        runFor(5);
        assertEquals(1, requests(app, "interstitial").size());
        runFor(19);
        assertEquals(1, requests(app, "interstitial").size());
        runFor(1);
        assertEquals(2, requests(app, "interstitial").size());
    }

    @Test
    public void theAdTypeChoosesARewardVideoOrAFullScreenVideo() throws Exception {
        startGame(LOOP, 11, 12, true);
        // Type 1 turns the 5 s round into a cm video with reward id 12. Type 2, set between
        // rounds, takes effect at the 25 s round and sends a cm video with interstitial id 11. No
        // interstitial is ever requested.
        helper.setAdType(1);
        helper.init(activity, null);
        runFor(5);
        assertEquals(asList(12), requests(app, "cm"));

        helper.setAdType(2);
        runFor(20);
        assertEquals(asList(12, 11), requests(app, "cm"));
        assertEquals(0, requests(app, "interstitial").size());
    }

    @Test
    public void theGamesOwnAdGoesFirstAndItsCloseQueuesTheNextRound() throws Exception {
        startGame(LOOP, 11, 0, true);
        final AdCloseListener[] shown = new AdCloseListener[1];
        // This controller takes every round and keeps the close listener it receives, so the test
        // decides when the game's ad closes.
        helper.init(activity, new AdController() {
            @Override
            public boolean tryShowAd(AdCloseListener listener) {
                shown[0] = listener;
                return true;
            }

            @Override
            public boolean isAdReady() {
                return true;
            }
        });
        // At 5 s the game's ad has taken the round: the SDK has requested neither a banner nor an
        // interstitial.
        runFor(5);
        assertEquals(0, requests(app, "banner").size());
        assertEquals(0, requests(app, "interstitial").size());
        AdCloseListener first = shown[0];
        // Sixty more seconds with the ad still open bring no new round; the stored listener is
        // still the first one.
        runFor(60);
        assertTrue(first == shown[0]);

        // Closing the ad queues the next round 20 s later. The controller takes that round too and
        // gets a new listener, and the SDK still requests no interstitial.
        first.onAdClosed();
        runFor(20);
        assertFalse(first == shown[0]);
        assertEquals(0, requests(app, "interstitial").size());
    }

    @Test
    public void aRoundWithoutAdIdIsSkippedAndTheNextStillComes() throws Exception {
        // With interstitial id 0, each round logs the message checked below instead of sending a
        // request. Two rounds in 25 s (at 5 s and 25 s) show that the loop keeps going.
        startGame(LOOP, 0, 0, true);
        helper.init(activity, null);
        runFor(25);
        assertEquals(2, ShadowLog.getLogsForTag("SDKHelper").stream().filter(item -> item.msg.equals("激励参数null")).count());
        assertEquals(0, requests(app, "interstitial").size());
    }

    @Test
    public void aTypeWithoutItsAdSkipsTheRoundAndASecondInitKeepsOneLoop() throws Exception {
        startGame(LOOP, 11, 0, true);
        final int[] rounds = {0};
        // Neither ready nor willing: tryShowAd counts the rounds and declines each one.
        AdController notReady = new AdController() {
            @Override
            public boolean tryShowAd(AdCloseListener listener) {
                rounds[0]++;
                return false;
            }

            @Override
            public boolean isAdReady() {
                return false;
            }
        };
        // Type 1 with reward id 0, so a declined round has no cm ad to fall back on.
        helper.setAdType(1);
        helper.init(activity, notReady);
        runFor(5);
        // The second init restarts the wait instead of adding a loop. Rounds fall at 5 s, then 10,
        // 30 and 50 s, four in all; two loops would have made six.
        helper.init(activity, notReady);
        runFor(45);
        assertEquals(4, rounds[0]);
        assertEquals(0, requests(app, "cm").size() + requests(app, "interstitial").size());
    }

    @Test
    public void rewardVideoEndsInSuccessEarlyCloseOrFailure() throws Exception {
        // No host here, so the test answers for it. The common switches are banner and sp, unlike
        // LOOP, and showRewardAd sends a real cm request.
        startGame(switches("banner", "sp"), 11, 12, false);
        helper.init(activity, null);
        TestApp.Recorder rewarded = new TestApp.Recorder();
        helper.showRewardAd(activity, 12, rewarded);
        // Show, then reward, then close with true: only success is reported, not the close.
        for (int event : new int[]{1, 4}) TestApp.answer(app, "cm", event, null);
        TestApp.answer(app, "cm", 5, "true");
        assertEquals(asList("success"), rewarded.calls);

        TestApp.Recorder closedEarly = new TestApp.Recorder();
        helper.showRewardAd(activity, 12, closedEarly);
        TestApp.answer(app, "cm", 1, null);
        // A close with false and no reward gives onClosed(false).
        TestApp.answer(app, "cm", 5, "false");
        assertEquals(asList("closed false"), closedEarly.calls);

        TestApp.Recorder failed = new TestApp.Recorder();
        helper.showRewardAd(activity, 12, failed);
        // A show failure gives onFailed.
        TestApp.answer(app, "cm", 3, "no fill");
        assertEquals(asList("failed"), failed.calls);
    }

    @Test
    public void withRewardVideosOffTheRewardComesAtOnce() throws Exception {
        startGame(LOOP, 11, 12, true);
        TestApp.Recorder reward = new TestApp.Recorder();
        // Under LOOP, the callback gets success at once and no cm request is sent.
        helper.showRewardAd(activity, 12, reward);

        assertEquals(asList("success"), reward.calls);
        assertEquals(0, requests(app, "cm").size());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        startWithoutSwitches();
        // First press: a toast only, and the activity keeps running.
        helper.onBackPressed(activity);
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The second press calls System.exit. This SecurityManager turns that into an exception so
        // the test survives and can read the status. The empty checkPermission allows installing
        // and removing the manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            helper.onBackPressed(activity);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later tests run without it.
            System.setSecurityManager(null);
        }
        // The activity is finishing even though exit threw, so finish ran before System.exit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFloatingMenuOpensSupportAndPrivacy() throws Exception {
        startWithoutSwitches();
        // The marker is found by its label and starts at half opacity.
        View marker = find(activity.findViewById(android.R.id.content), "菜单");
        assertEquals(0.5f, marker.getAlpha(), 0f);

        // Each tap on an entry hides the menu again before its action runs, so every step below
        // starts by tapping the marker.
        marker.performClick();
        find(marker.getRootView(), "联系客服").performClick();
        looper.idle();
        // Support opens a dialog with that title, and its message includes the configured email.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("联系客服", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("help@game.test"));

        marker.performClick();
        find(marker.getRootView(), "隐私政策").performClick();
        // Privacy starts PrivacyPolicyActivity. The page is then built from that same intent, and
        // its text must name the app and the email.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        String policy = find(page.getWindow().getDecorView(), "测试游戏").getText().toString();
        assertTrue(policy.contains("help@game.test"));

        // From here on, no dialog or activity may appear. Other has no visible effect, and two
        // marker taps open and then close the menu, which calls onEmpty, also with no visible
        // effect.
        ShadowAlertDialog.reset();
        marker.performClick();
        find(marker.getRootView(), "其他").performClick();
        marker.performClick();
        marker.performClick();
        looper.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // setOverlayAlpha goes through to the marker.
        helper.setOverlayAlpha(0.8f);
        assertEquals(0.8f, marker.getAlpha(), 0f);
    }

    /**
     * The shown TextView under root whose text contains text.
     */
    private static TextView find(View root, String text) {
        // A depth-first search that only goes into visible groups, so entries of a closed (GONE)
        // menu are never found. It returns the first match in child order, or null.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)
                && root.getVisibility() == View.VISIBLE) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
