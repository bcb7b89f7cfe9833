/*
 * Runs the applet against the test web server of PanelTestBase and checks trend curves and offline
 * alarm lists end to end. Each test writes picture files with file, starts the applet with open,
 * puts values on the server, then waits on server.writes, curve points or pixel colours. answered
 * relies on the handshake in which a command PPO is written a reply and then 0. passes waits for a
 * number of IMaster.runCount increments, so checks that something did not happen get time to fail.
 * Online curves are looked up in AppState.curveMap by file name, and offline curves in saiaCurves
 * by command name.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class CurvesTest extends PanelTestBase
{
    static TrendCurve curve(Properties map, String key, int i)
    {
        // The index follows registration order, which is file order and then line order.
        return ((CurveEntry) ((Vector) map.get(key)).get(i)).curve;
    }

    /** waits until the command PPO was written the reply, then 0 */
    void answered(String cmd, String reply) throws Exception
    {
        waitFor(cmd + " answered " + reply, () -> {
            List<Object> w = Arrays.asList(server.writes.toArray());
            // Only the first reply write counts, and the 0 must come after it, so a 0 written
            // earlier does not satisfy the wait.
            int i = w.indexOf(cmd + "=" + reply);
            return i >= 0 && w.subList(i, w.size()).contains(cmd + "=0");
        });
    }

    void passes(int n) throws Exception
    {
        // The target is taken before waiting, so passes are counted from now.
        int end = IMaster.runCount + n;
        waitFor(n + " passes", () -> IMaster.runCount >= end);
    }

    @Test
    void trendCurvesSampleAndLoadOnCommand() throws Exception
    {
        server.values.put("T", "5");
        // The history uses both separators, ';' and '¢'.
        server.values.put("Hist", "1;2\u00a23");
        // The first curve has an empty command and so is online under "Main.teq"; the second is
        // offline under "Cmd".
        file("Main.teq", "curve=;PPO:T;0,0,50,20;255,0,0\ncurve=PPO:Cmd;PPO:Hist;0,30,50,20;0,0,255\n");
        open();
        TrendCurve online = curve(AppState.curveMap, "Main.teq", 0), offline = curve(AppState.saiaCurves, "Cmd", 0);
        waitFor("sample", () -> online.points.contains(5.0));
        waitFor("picture loaded", offline::isLoaded);
        // The command is set only once the picture is loaded, because an offline curve loads only
        // while it is shown.
        server.values.put("Cmd", "STARTLOADINGDATAS");
        answered("Cmd", "LOADINGDATAS");
        assertEquals(List.of(1.0, 2.0, 3.0), offline.points);
        // Points 1, 2, 3 in the rectangle 0,30,50,20 put the lowest at row 49 at x 0 and the
        // highest at row 30 at x 2.
        waitFor("history drawn", () -> rgb(0, 49) == 0x0000ff && rgb(2, 30) == 0x0000ff);
    }

    @Test
    void onlineCurveSamplesOnlyWhileShownUpToItsWidth() throws Exception
    {
        server.values.put("T", "5");
        file("Main.teq", "background=0,0,0\n");
        // A width of 3 allows at most three points.
        file("Second.teq", "curve=;PPO:T;0,0,3,20;255,0,0\n");
        open("LastFileIndex", "1", "TEQ1Name", "Second.teq");
        TrendCurve c = curve(AppState.curveMap, "Second.teq", 0);
        // Second.teq is not the current picture, so five passes take no samples.
        passes(5);
        assertTrue(c.points.isEmpty());
        AppState.setCurrentPicture(1);
        waitFor("sample", () -> c.points.contains(5.0));
        server.values.put("T", "6");
        // Once T is 6, every 5 has been pushed out and exactly three points remain.
        waitFor("width kept", () -> c.points.equals(List.of(6.0, 6.0, 6.0)));
        AppState.setCurrentPicture(0);
        waitFor("released", () -> ! c.isLoaded());
        server.values.put("T", "7");
        passes(5);
        // After release, a new value is no longer sampled.
        assertFalse(c.points.contains(7.0));
    }

    @Test
    void offlineCurveLoadsOnlyWhenShownAndAnswersStop() throws Exception
    {
        server.values.put("Hist", "1;2;3");
        file("Main.teq", "curve=PPO:Cmd;PPO:Hist;0,0,50,20;0,0,255\ncurve=PPO:Stop;PPO:Hist;0,30,50,20;0,0,255\n");
        file("Second.teq", "curve=PPO:Cmd;PPO:Hist;0,0,50,20;0,0,255\n");
        open("LastFileIndex", "1", "TEQ1Name", "Second.teq");
        // Both files have a curve on "Cmd", so both sit in one list: the first on the picture
        // displayed at start, the second on the one not displayed.
        TrendCurve shown = curve(AppState.saiaCurves, "Cmd", 0), hidden = curve(AppState.saiaCurves, "Cmd", 1);
        waitFor("picture loaded", shown::isLoaded);
        server.values.put("Cmd", "STARTLOADINGDATAS");
        server.values.put("Stop", "STOPLOADINGDATAS");
        answered("Cmd", "LOADINGDATAS");
        // The stop command is answered with STOPINGLOADDATAS, spelled as written here.
        answered("Stop", "STOPINGLOADDATAS");
        assertEquals(3, shown.points.size());
        // The curve on the hidden picture gets no points even though it shares the command.
        assertTrue(hidden.points.isEmpty());
    }

    @Test
    void offlineAlarmListLoadsOnCommand() throws Exception
    {
        server.values.put("AHist", "08:00\u00a7Door open\u00a209:30\u00a7Oil low");
        server.values.put("ACmd", "STARTLOADINGDATAS");
        file("Main.teq", "alarms=PPO:ACmd;PPO:AHist;PPO:ATarget\n");
        open();
        answered("ACmd", "LOADINGDATAS");
        // The whole history text reaches the target unchanged.
        assertEquals(server.values.get("AHist"), server.values.get("ATarget"));
    }

    @Test
    void alarmListsLoadingInOnePassAreAllAnsweredInThatPass() throws Exception
    {
        // Idle is enumerated after A1 and A2: its 0 would end the polling were the loads not summed
        server.values.putAll(Map.of("H1", "a", "H2", "b", "A1", "STARTLOADINGDATAS", "A2", "STARTLOADINGDATAS", "Idle", "0"));
        file("Main.teq", "alarms=PPO:A1;PPO:H1;PPO:T1\nalarms=PPO:A2;PPO:H2;PPO:T2\nalarms=PPO:Idle;PPO:H1;PPO:T3\n");
        open("Period", "3000");
        answered("A1", "LOADINGDATAS");
        answered("A2", "LOADINGDATAS");
        // With Period 3000, runCount still at 1 shows both loads were answered in the first pass.
        assertEquals(1, IMaster.runCount);
        assertEquals("a", server.values.get("T1"));
        assertEquals("b", server.values.get("T2"));
    }
}
