/*
 * Tests LabelConfig's remote switches, loaded from a ConfigServer that serves files from a
 * temporary folder. TestApp.label builds a label from a blocked-city list and three switch arrays:
 * common, special and a fourth that holds number switches. The served city counts as 1: blocked by
 * "3,1" and "1" but not by "2". A blocked city makes the special array apply instead of the common
 * one. Loading runs in the background after the application starts, so the tests poll with
 * TestApp.waitFor.
 */
package sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdk.helper.TestApp.label;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;

import configserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteSwitchTest {
    /**
     * Values in the fourth array are strings. cpsj "45" reads as 45, while cptlsj "4.5" is not a
     * whole number, so getIntSwitch falls back to the default.
     */
    private static final String SELF = "[{\"switchname\":\"cpsj\",\"switchvalue\":\"45\"},{\"switchname\":\"cptlsj\",\"switchvalue\":\"4.5\"}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConfigServer server;

    @After
    public void stopServer() {
        // Also turns debug back off, because LabelConfig.debug is static and would otherwise carry
        // into later tests.
        if (server != null) server.stop();
        LabelConfig.debug = false;
    }

    /**
     * Writes the label file before the application starts, so the first load already finds it.
     */
    private Application startWithLabel(String labelName, String labelJson) throws Exception {
        server = TestApp.serveSwitches(folder.getRoot());
        TestApp.write(new File(folder.getRoot(), "label/" + labelName + ".json"), labelJson);
        return TestApp.start(TestApp.config(labelName, "", "key", 1, 0, 0));
    }

    @Test
    public void appStartLoadsTheCommonSwitchesAndRefreshReloadsThem() throws Exception {
        // City 1 is not in "2", so the common array applies: cp 1 is on and banner 0 is off, and
        // the special array's banner 1 is ignored.
        final Application app = startWithLabel("game", label("2",
                "[{\"switchname\":\"cp\",\"switchvalue\":1},{\"switchname\":\"banner\",\"switchvalue\":0}]",
                "[{\"switchname\":\"banner\",\"switchvalue\":1}]", SELF));
        final LabelConfig config = LabelConfig.getInstance();
        // Waits until the background load has turned cp on, so the reads below see loaded values.
        TestApp.waitFor(() -> config.isSwitchOn(app, "cp"));

        assertFalse(config.isSwitchOn(app, "banner"));
        assertFalse(config.isSwitchOn(app, "unknown"));
        assertEquals(45, config.getIntSwitch(app, "cpsj", 30));
        assertEquals(30, config.getIntSwitch(app, "cptlsj", 30));
        // An unknown name gives off for a flag and the given default for a number.
        assertEquals(30, config.getIntSwitch(app, "missing", 30));

        // The new label sets cp to 0. refreshLabelConfig reloads it, and the wait below sees cp
        // turn off.
        TestApp.write(new File(folder.getRoot(), "label/game.json"),
                label("", "[{\"switchname\":\"cp\",\"switchvalue\":0}]", "[]", "[]"));
        config.refreshLabelConfig();
        TestApp.waitFor(() -> !config.isSwitchOn(app, "cp"));
    }

    @Test
    public void aBlockedCityReadsTheSpecialSwitches() throws Exception {
        // City 1 is in "3,1", so the special array applies: sp comes on, and cp from the common
        // array stays off.
        final Application app = startWithLabel("game", label("3,1",
                "[{\"switchname\":\"cp\",\"switchvalue\":1}]", "[{\"switchname\":\"sp\",\"switchvalue\":1}]", "[]"));
        final LabelConfig config = LabelConfig.getInstance();
        TestApp.waitFor(() -> config.isSwitchOn(app, "sp"));

        assertFalse(config.isSwitchOn(app, "cp"));
    }

    @Test
    public void anEmptyLabelNameLeavesEverySwitchOff() throws Exception {
        // Served under the name an empty label would ask for, so a request would turn cp on.
        Application app = startWithLabel("", label("", "[{\"switchname\":\"cp\",\"switchvalue\":1}]", "[]", SELF));
        // There is no event to wait for, so the test sleeps half a second and idles the looper to
        // give any request time to land before asserting that none did.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(LabelConfig.getInstance().isSwitchOn(app, "cp"));
        // cpsj stays at the default 30 instead of the 45 in SELF.
        assertEquals(30, LabelConfig.getInstance().getIntSwitch(app, "cpsj", 30));
    }

    @Test
    public void anUnreadableReplyOrAnotherCodeIsRetried() throws Exception {
        // Debug logging is turned on so the raw replies appear under labelutil, where waitFor
        // looks for them.
        LabelConfig.debug = true;
        server = TestApp.serveSwitches(folder.getRoot());
        File city = new File(folder.getRoot(), "cityjson");
        // The good city reply is kept to restore later; an HTML page replaces it so the city
        // lookup fails.
        byte[] cityReply = Files.readAllBytes(city.toPath());
        TestApp.write(city, "<html>busy</html>");
        File file = new File(folder.getRoot(), "label/game.json");
        TestApp.write(file, "not json");
        final Application app = TestApp.start(TestApp.config("game", "", "key", 1, 0, 0));
        // Both failures must show up in the log: the label reply that is not JSON, and the
        // exception from the city lookup.
        TestApp.waitFor(() -> TestApp.logged("labelutil", "getLabelConfigD:not json")
                && TestApp.logged("labelutil", "getLocation Exception"));

        // A later retry picks up the new file. JSON with code 500 is logged, and cp stays off.
        TestApp.write(file, "{\"code\":500}");
        TestApp.waitFor(() -> TestApp.logged("labelutil", "getLabelConfigD:{\"code\":500}"));
        assertFalse(LabelConfig.getInstance().isSwitchOn(app, "cp"));

        // City 1 is blocked, so cp comes on only once the city has been read.
        Files.write(city.toPath(), cityReply);
        // With the city reply restored and a valid label that blocks city 1, a later retry reads
        // both and turns cp on from the special array.
        TestApp.write(file, label("1", "[]", "[{\"switchname\":\"cp\",\"switchvalue\":1}]", "[]"));
        TestApp.waitFor(() -> LabelConfig.getInstance().isSwitchOn(app, "cp"));
    }
}
