/*
 * Checks the warning button and the message box. Each test opens a page whose picture 1 is
 * missing, so loading reports messages that wait in applet.pendingMessages. The helpers read the
 * button off a fresh paint() and poll the offscreen image for the main picture or the box. The
 * tests cover opening the box by the button, a press beside the button, pages with no button, and
 * messages of state 2.
 */
import static org.junit.jupiter.api.Assertions.*;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class MessagesTest extends PanelTestBase
{
    /** picture 1 fails to load (two messages), picture 2 is the message box listing MessageBoxCO */
    void start(int w, int h, String... more) throws Exception
    {
        file("Main.teq", "background=0,128,0\n");
        file("MsgBox.teq", "background=255,255,255\n" + viewer(0, 40, 400, 260, "value=LOCAL:MessageBoxCO", "foreColor=0,0,255"));
        String[] p = { "LastFileIndex", "2", "TEQ1Name", "Missing.teq", "TEQ2Name", "MsgBox.teq", "MessageBox", "MsgBox.teq" };
        // The extra name/value pairs go after the fixed ones, so they win over them in open's map.
        open(w, h, Stream.concat(Arrays.stream(p), Arrays.stream(more)).toArray(String[]::new));
    }

    /** the size of the dark button paint() draws at the top left, and whether its text is red */
    String button()
    {
        // A fresh image is painted on the event thread, so the result does not depend on the
        // offscreen image.
        BufferedImage i = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> applet.paint(i.getGraphics()));
        int w = 0, h = 0;
        boolean red = false;
        while (dark(i.getRGB(w, 3))) w++;
        while (dark(i.getRGB(3, h))) h++;
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                red |= (i.getRGB(x, y) & 0xffffff) == 0xff0000;
        return w + "x" + h + (red ? " red" : "");
    }

    /** black, the bevel's brighter black, or red text */
    static boolean dark(int c)
    {
        // The mask drops the two low bits of each channel, so 0x030303 counts as dark and 0x040404
        // does not.
        return (c & 0xfcfcfc) == 0 || (c & 0xffffff) == 0xff0000;
    }

    void boxShown() throws Exception
    {
        // 390,20 is white box background, above the list viewer that starts at y 40.
        waitFor("message box", () -> AppState.getCurrentPictureNr() == 2 && rgb(390, 20) == 0xffffff);
    }

    void mainShown() throws Exception
    {
        waitFor("main", () -> applet.offscreenImage != null && rgb(10, 10) == 0x008000);
    }

    @Test
    void warningButtonOpensMessageBoxWithWaitingMessages() throws Exception
    {
        start(400, 300);
        // At 400x300 the button is 80 by 25 pixels, with red text while messages wait.
        waitFor("button", () -> button().equals("80x25 red"));
        click(10, 10);
        boxShown();
        assertTrue(local("MessageBoxCO").contains("Missing.teq"), local("MessageBoxCO"));
        // LastPage records the picture shown before the box opened.
        assertEquals("Main", local("LastPage"));
        assertTrue(applet.pendingMessages.isEmpty());
        waitFor("messages listed", () -> {
            for (int x = 0; x < 400; x++)
                for (int y = 40; y < 300; y++)
                    if (rgb(x, y) == 0x0000ff) return true;
            return false;
        });
    }

    /**
     * At 100x40 the button shrinks to 50x20, so x 60 lies beside it.
     */
    @Test
    void smallAppletHasSmallerButtonAndPressBesideItDoesNothing() throws Exception
    {
        start(100, 40);
        waitFor("button", () -> button().equals("50x20 red"));
        click(60, 10);
        Thread.sleep(300);
        assertEquals(2, applet.pendingMessages.size());
        assertEquals("", local("MessageBoxCO"));
        assertEquals(0, AppState.getCurrentPictureNr());
        assertEquals("50x20 red", button());
    }

    @Test
    void noButtonWithoutMessageBoxOrInItsView() throws Exception
    {
        // First case: no message box is named. Second case: the box picture is itself the start
        // picture.
        for (String[] p : new String[][] { { "MessageBox", "" }, { "Main", "2" } })
        {
            // host is null on the first pass, because nothing has been opened yet.
            if (host != null)
            {
                host.close();
            }
            start(400, 300, p);
            if (p[0].equals("Main"))
            {
                boxShown();
            }
            else
            {
                mainShown();
            }
            Thread.sleep(300);
            assertEquals("0x0", button(), p[0]);
            click(10, 10);
            assertEquals(2, applet.pendingMessages.size());
            assertEquals("", local("MessageBoxCO"));
        }
    }

    @Test
    void messageOfState2OpensMessageBoxAtOnce() throws Exception
    {
        start(400, 300);
        mainShown();
        // Both calls run on the event thread, between two paints.
        onEdt(() -> {
            AppState.showMessage("first", 2);
            AppState.showMessage("second", 1);
        });
        boxShown();
        // Messages are appended in order, each ending in CRLF. The state-1 message still goes into
        // the open box's text.
        assertTrue(local("MessageBoxCO").endsWith("Missing.teq\r\nfirst\r\nsecond\r\n"), local("MessageBoxCO"));
        assertEquals("Main", local("LastPage"));
    }
}
