/*
 * Checks how the applet starts and sets itself up from page params, tags files and local
 * variables. Held swaps in an IMaster with an empty start(), so what init() alone leaves can be
 * seen. reopen and held replace the running host with a new page. Other tests cover the refresh
 * loop, picture numbers and order lists, how each loading mode keeps or drops pictures, and the
 * view state kept by showMessage.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class StartupTest extends PanelTestBase
{
    /** an IMaster whose start() does nothing: what init() alone leaves can be seen */
    static class Held extends IMaster
    {
        public void start()
        {
        }
    }

    static String bg(int v)
    {
        return "background=" + v + "," + v + "," + v + "\n";
    }

    boolean shows(int v)
    {
        // v is repeated in all three channels; for example 10 gives 0x0a0a0a.
        return applet.offscreenImage != null && rgb(5, 5) == v * 0x010101;
    }

    Object pic(int nr)
    {
        // null means the picture number is known but its picture is not built.
        return ((Vector) applet.loadedPictures.get(nr)).get(0);
    }

    void reopen(String... p) throws Exception
    {
        if (host != null)
        {
            host.close();
        }
        open(p);
    }

    void held(String... p) throws Exception
    {
        // Opening the normal page first writes page.html with these params; only the applet class
        // is then changed to Held.
        reopen(p);
        host.close();
        file("page.html", Files.readString(dir.resolve("page.html")).replace("IMaster.class", "StartupTest$Held.class"));
        host = AppletHost.open(new URL("http://127.0.0.1:" + server.getPort() + "/page.html"));
        applet = (IMaster) host.getApplet();
    }

    @Test
    void startPaintsMainPictureAndStopEndsTheLoop() throws Exception
    {
        file("Main.teq", bg(10));
        open();
        assertEquals("Test", AppState.appletName);
        assertEquals(100, applet.refreshPeriod);
        waitFor("main picture", () -> shows(10));
        // runCount rises with each pass of the refresh loop.
        waitFor("refresh loop", () -> IMaster.runCount > 2);
        applet.stop();
        // Lets a pass already under way finish; the next 300 ms (three periods) must then see no
        // pass.
        Thread.sleep(300);
        int n = IMaster.runCount;
        Thread.sleep(300);
        assertEquals(n, IMaster.runCount);
    }

    @Test
    void tagsFileOverridesPageAndNamesTheStaticFile() throws Exception
    {
        file("Main.teq", bg(10));
        file("Other.teq", bg(20));
        // The tags file replaces TEQ0Name from the page and names a further file whose Period of
        // 250 is used.
        file("tags.csv", "TEQ0Name;Other.teq\r\nStaticHTMLTagsFileName;static.csv\r\n");
        file("static.csv", "Period;250\r\n");
        open("IMASTERHTMLTAGSFILENAME", "tags.csv");
        waitFor("picture named by the tags file", () -> shows(20));
        assertEquals(250, applet.refreshPeriod);
    }

    @Test
    void tagsCsvSeparatorsUtf16AndHtmlTagsFileWins() throws Exception
    {
        file("Main.teq", bg(10));
        file("static.csv", "Period;300\r\nOrderPerView;on\r\n");
        // UTF-16LE with a BOM; tab, semicolon and comma all separate. Only the first separator
        // splits a line, so "MessageBox;a,b" gives "a,b".
        Files.write(dir.resolve("tags.csv"), ("\uFEFFPeriod\t250\r\nMessageBox;a,b\r\nAppletName\tP,Q\r\n"
                + "LoadingMode,Load When Needed & Keep Teqs\r\n").getBytes(StandardCharsets.UTF_16LE));
        open("IMASTERHTMLTAGSFILENAME", "tags.csv", "StaticHTMLTagsFileName", "static.csv");
        // Period 250 comes from the tags file and beats 300 in the static file. OrderPerView is
        // set only in the static file, so it still applies.
        assertEquals(250, applet.refreshPeriod);
        assertTrue(applet.orderPerView);
        assertEquals("a,b", applet.messageBoxName);
        assertEquals("P,Q", AppState.appletName);
        assertEquals(IMaster.loadModeKeepTeqs, applet.loadingMode);
    }

    @Test
    void localVariables() throws Exception
    {
        file("Main.teq", bg(10));
        open();
        assertEquals("1", local("IsWebBrowser"));
        assertEquals("5.13.002", local("IMaster.VERSION"));
        assertTrue(AppState.variableStore.hasValue("MessageBoxCO"));
        // InactivitySeconds counts up while no input comes, and a press sets it back to 0.
        waitFor("inactivity", () -> Integer.parseInt(local("InactivitySeconds")) >= 1);
        mouse(MouseEvent.MOUSE_PRESSED, 5, 5);
        assertEquals("0", local("InactivitySeconds"));
        String blink = local("Blink");
        int count = Integer.parseInt(local("AutoIncrement"));
        waitFor("blink", () -> ! local("Blink").equals(blink));
        waitFor("auto increment", () -> Integer.parseInt(local("AutoIncrement")) > count);
    }

    @Test
    void blinkTogglesBothWaysAndAutoIncrementGoesOnFromItsValue() throws Exception
    {
        file("Main.teq", bg(10));
        open("Period", "300");
        String b = local("Blink");
        waitFor("toggle", () -> ! local("Blink").equals(b));
        Thread.sleep(50);
        // A non-numeric value is left as it is: after two further toggles it is still "x".
        AppState.variableStore.setValue("AutoIncrement", "x");
        waitFor("toggle back", () -> local("Blink").equals(b));
        waitFor("toggle again", () -> ! local("Blink").equals(b));
        assertEquals("x", local("AutoIncrement"));
        AppState.variableStore.setValue("AutoIncrement", "41");
        // Counting goes on from the value set: 41 becomes 42. The pattern allows a few passes
        // before the check.
        waitFor("42", () -> local("AutoIncrement").matches("4[2-9]"));
    }

    @Test
    void severalPicturesBuiltOnDemandAndReadAgainInKeepNothing() throws Exception
    {
        file("Main.teq", bg(10));
        file("B.teq", bg(20));
        // MainTEQName "b" picks B.teq as start picture: case and extension are ignored, as
        // pictureNrOf shows below.
        open("LastFileIndex", "1", "TEQ1Name", "B.teq", "MainTEQName", "b", "LoadingMode", IMaster.loadModeKeepNothing);
        waitFor("B as main", () -> shows(20));
        // In KeepNothing, B is released when Main is shown and read again from the file, so the
        // new grey 40 appears.
        file("B.teq", bg(40));
        AppState.setCurrentPicture(0);
        waitFor("Main", () -> shows(10));
        AppState.setCurrentPicture(1);
        waitFor("B read again", () -> shows(40));
    }

    @Test
    void drawTeqsAtInitAndInitContainerDrawnAtInitOnly() throws Exception
    {
        file("Main.teq", bg(10));
        file("Init.itq", bg(30));
        // With drawTeqsAtInit, init() alone draws the main picture.
        held("drawTeqsAtInit", "TRUE");
        assertTrue(shows(10));
        held();
        assertNull(applet.offscreenImage);
        // The init container is drawn by init(). It gets the number after the last picture (1
        // here) but is not kept in loadedPictures.
        held("InitCoTEQName", "Init.itq");
        assertTrue(shows(30));
        assertEquals(1, AppState.pictureNrOf("init.itq"));
        assertNull(pic(1));
    }

    @Test
    void debugOnAndNoRepaintOnRefresh() throws Exception
    {
        file("Main.teq", bg(10));
        file("B.teq", bg(20));
        open("debug", "On", "repaintOnRefresh", "OFF", "LastFileIndex", "1", "TEQ1Name", "B.teq");
        // "On" and "OFF" are accepted in any case.
        assertTrue(applet.debugEnabled && AppState.debugMode && DataServer.debug);
        applet.repaint();
        waitFor("Main", () -> shows(10));
        Thread.sleep(300);
        AppState.setCurrentPicture(1);
        // With repaintOnRefresh off, changing the picture alone does not repaint; only an explicit
        // repaint() shows B.
        Thread.sleep(500);
        assertTrue(shows(10));
        applet.repaint();
        waitFor("B", () -> shows(20));
    }

    @Test
    void pictureNrOfAndOrderListWithAndWithoutOrderPerView() throws Exception
    {
        file("A.teq", viewer(0, 0, 10, 10, "value=PPO:P1"));
        file("B.teq", viewer(0, 0, 10, 10, "value=PPO:P2"));
        // FirstFileIndex 1 leaves TEQ0Name (Main.teq) outside the picture numbers, and Main 2
        // starts on B.
        open("FirstFileIndex", "1", "LastFileIndex", "2", "Main", "2", "TEQ1Name", "A.teq", "TEQ2Name", "B.teq", "OrderPerView", "on");
        // Names match ignoring case and the .teq extension. An unknown name or null gives -1.
        assertEquals(2, AppState.pictureNrOf("b.TEQ"));
        assertEquals(1, AppState.pictureNrOf("A"));
        assertEquals(-1, AppState.pictureNrOf("Main.teq"));
        assertEquals(-1, AppState.pictureNrOf(null));
        AppState.registerPpo("X");
        // A registered PPO is always requested. With OrderPerView, the others come only from the
        // shown picture, so picture 2 gives P2 and X.
        assertEquals(Set.of("P2", "X"), AppState.getPropertiesToSend().keySet());
        AppState.setCurrentPicture(1);
        assertEquals(Set.of("P1", "X"), AppState.getPropertiesToSend().keySet());
        applet.orderPerView = false;
        assertEquals(Set.of("P1", "P2", "X"), AppState.getPropertiesToSend().keySet());
    }

    @Test
    void deleteNotNeededObjectsPerLoadingModeAndVersion() throws Exception
    {
        file("Main.teq", bg(10));
        file("B.teq", bg(20));
        file("Box.teq", bg(30));
        for (String m : new String[] { IMaster.loadModeStandard, IMaster.loadModeKeepObjects, IMaster.loadModeKeepTeqs, IMaster.loadModeKeepNothing, "6" })
        {
            // For example, KeepObjects gives onDemand true and drops false. Version 6 with
            // KeepNothing gives v8 false, so nothing is built on demand or dropped.
            boolean v8 = ! m.equals("6"), onDemand = v8 && m != IMaster.loadModeStandard, drops = onDemand && m != IMaster.loadModeKeepObjects;
            reopen("SPIDERHTMLVERSION", v8 ? "8" : "6", "LoadingMode", v8 ? m : IMaster.loadModeKeepNothing, "repaintOnRefresh", "off",
                    "LastFileIndex", "2", "TEQ1Name", "B.teq", "TEQ2Name", "Box.teq", "MessageBox", "Box.teq");
            // Pictures are built on demand only in version 8 with a mode other than standard.
            assertEquals(onDemand, pic(1) == null, m);
            applet.repaint();
            waitFor(m, () -> shows(10));
            AppState.teqParams.put("k", "v");
            AppState.setCurrentPicture(1);
            // Leaving picture 0 releases it in on-demand modes except KeepObjects. The message
            // box, picture 2, is always kept.
            assertEquals(drops, pic(0) == null, m);
            assertNotNull(pic(2), m);
            // teqParams are cleared only in KeepNothing.
            assertEquals(drops && m == IMaster.loadModeKeepNothing, AppState.teqParams.isEmpty(), m);
        }
    }

    @Test
    void showMessageReportsMissingPictureAndKeepsAnOpenBoxState() throws Exception
    {
        file("Main.teq", bg(10));
        open("LastFileIndex", "1", "TEQ1Name", "Gone.teq");
        waitFor("started all the same", () -> shows(10));
        // The missing picture queues the load error key and its name indented by two spaces, and
        // viewState becomes 1.
        assertTrue(applet.pendingMessages.containsAll(Set.of(AppState.loadErrorKey, "  Gone.teq")));
        assertEquals(1, AppState.viewState);
        applet.stop();
        AppState.showMessage("m", 0);
        // State 0 lowers the state from 1. Once it is 2, a later state 1 leaves it at 2.
        assertEquals(0, AppState.viewState);
        AppState.showMessage("n", 2);
        AppState.showMessage("o", 1);
        assertEquals(2, AppState.viewState);
        // Each message is appended to messageText with CRLF and also queued in pendingMessages.
        assertTrue(AppState.messageText.endsWith("m\r\nn\r\no\r\n"));
        assertEquals("o", applet.pendingMessages.lastElement());
    }
}
