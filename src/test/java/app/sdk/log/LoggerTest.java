/*
 * Checks AndroidLogger's output through Robolectric's captured logcat. Arguments are joined with
 * semicolons, null is written as nullptr, and long text is split into pieces of at most 1000
 * characters. Nothing is written at level 3 or below. Each test sets the level itself, and the
 * After method sets it back to 0 so that a level set here does not reach later tests.
 */
package app.sdk.log;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.sdk.log.impl.AndroidLogger;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void silence() {
        ((AndroidLogger) LoggerFactory.getLogger()).setLevel(0);
    }

    /**
     * Collects the length of each message logged under the tag, in order, so the way a long
     * message was split can be compared.
     */
    private static List<Integer> lengthsLogged() {
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) lengths.add(item.msg.length());
        return lengths;
    }

    @Test
    public void argsAreJoinedAndWrittenInPiecesOfAThousand() {
        ((AndroidLogger) LoggerFactory.getLogger()).setLevel(4);
        LoggerFactory.getLogger().log("tag", "a", null, 3);
        // Three arguments, the middle one null, joined with "; " into a single message.
        assertEquals("a; nullptr; 3", ShadowLog.getLogsForTag("tag").get(0).msg);

        ShadowLog.clear();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2500; i++) text.append('x');
        LoggerFactory.getLogger().log("tag", text.toString());
        // 2500 characters in pieces of 1000 come out as 1000, 1000 and the remaining 500.
        assertEquals(asList(1000, 1000, 500), lengthsLogged());
    }

    @Test
    public void nothingIsWrittenAtLevelThreeOrBelow() {
        ((AndroidLogger) LoggerFactory.getLogger()).setLevel(3);
        // Level 3 is the highest level at which nothing is written.
        LoggerFactory.getLogger().log("tag", "hidden");
        assertTrue(ShadowLog.getLogsForTag("tag").isEmpty());
    }
}
