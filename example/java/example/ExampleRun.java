/*
 * Runs the example from start to finish on Robolectric's main looper. It starts a local config
 * server from stub data, points LabelConfig at it and registers the ad host. It then waits for the
 * switches, opens the activity, moves the fake clock to the first round, asks for a reward video
 * and presses back. Each stage is printed, and the looper is idled after it so posted work and
 * broadcasts finish before the next stage.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import adhost.AdHostReceiver;
import app.sdk.log.LoggerFactory;
import app.sdk.log.impl.AndroidLogger;
import configserver.ConfigServer;
import sdk.helper.LabelConfig;

/**
 * Plays the rest of the world for the example under Robolectric: the config server, the ad host,
 * the clock and the player. Logcat goes to stdout. Run: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Set first, so that log lines from application start are echoed too.
        ShadowLog.stream = System.out;
        ConfigServer server = new ConfigServer(new File("stubs/configserver/data"));
        // These must be set before RuntimeEnvironment.getApplication. With the lazy application
        // setting, that call is what creates ExampleApplication and starts the switch loading.
        LabelConfig.cityUrl = server.url() + "/cityjson";
        LabelConfig.labelBaseUrl = server.url() + "/label";
        LabelConfig.debug = true;
        ((AndroidLogger) LoggerFactory.getLogger()).setLevel(4);

        System.out.println("== the game starts");
        Application app = RuntimeEnvironment.getApplication();
        AdHostReceiver.register(app);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Waits at most about ten seconds (100 tries of 100 ms). Each try idles the looper so that
        // main-thread callbacks of the background load can run.
        for (int i = 0; i < 100 && !switchesLoaded(); i++) {
            Thread.sleep(100);
            looper.idle();
        }

        System.out.println("== the game's activity opens");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        looper.idle();

        System.out.println("== the clock runs to the first interstitial round");
        // Moves the fake uptime clock five seconds, running every task that falls due in that
        // span.
        looper.idleFor(Duration.ofSeconds(5));
        // The delay until the next queued main-looper task, in milliseconds. It is printed rounded
        // to whole seconds, so 19996 ms prints as 20.
        long next = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        System.out.println("== next round queued in " + Math.round(next / 1000.0) + " s");

        System.out.println("== the player asks for a reward video");
        // The callback only logs, so the outcome shows up in the echoed logcat.
        activity.watchRewardVideo();
        looper.idle();

        System.out.println("== the player presses back");
        activity.onBackPressed();
        looper.idle();
        // The first back press only shows a toast, so the run does not exit the process here.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /**
     * The first labelutil message that starts with isSpecial is taken as the sign that switch
     * loading has got that far.
     */
    private static boolean switchesLoaded() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("labelutil")) {
            if (item.msg.startsWith("isSpecial")) return true;
        }
        return false;
    }
}
