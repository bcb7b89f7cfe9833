/*
 * Checks how picture files become objects and how those objects are shown, fed with events and
 * released. Probe is named in picture files by its binary class name, so the applet builds it like
 * any painter. It records the presses, releases and life-cycle calls it receives, and paints its
 * fore colour so its position can be read from the offscreen image. The helpers reach the built
 * objects through applet.loadedPictures: one Vector per picture number, with the TeqPicture at 0
 * and the picture's PPO Properties at 2.
 */
import static org.junit.jupiter.api.Assertions.*;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class PicturesTest extends PanelTestBase
{
    /** fills its rectangle in its fore colour and records what reaches it */
    public static class Probe extends MPainter implements EPainter
    {
        /**
         * Vectors are synchronized; the applet's threads fill these lists while the test thread
         * reads them.
         */
        final List<String> mouse = new Vector<>(), life = new Vector<>();
        /**
         * Coordinates are recorded as received. The tests show they are the applet's own, not
         * shifted to the object's origin.
         */
        public int handleMousePress(int x, int y) { mouse.add("press " + x + "," + y); return 0; }
        public int runtimeMouseUp(int x, int y) { mouse.add("up " + x + "," + y); return 0; }
        public int requestFirstPaint() { life.add("load"); return 0; }
        public void reset() { life.add("release"); }
        public void paint(Graphics g, int x, int y, int w, int h, Color b, Color f, boolean p, boolean q, Component c, int sa, int sb, int sc)
        {
            g.setColor(f);
            g.fillRect(x, y, w, h);
        }
    }

    static String probe(int x, int y, int w, int h, String... lines)
    {
        // Swaps the class name in the object line, so the probe takes the viewer's position, size
        // and extra lines.
        return viewer(x, y, w, h, lines).replace("FileViewerP", "PicturesTest$Probe");
    }

    Vector<?> set(int nr) { return (Vector<?>) applet.loadedPictures.get(nr); }
    Teq teq(int nr) { return ((TeqPicture) set(nr).get(0)).getTeq(); }
    /**
     * i counts the picture's objects in file order; objects that could not be built are not
     * counted.
     */
    Probe probe(int nr, int i) { return (Probe) teq(nr).objects.get(i); }
    /**
     * An empty list gives "", so a poll before any event fails quietly rather than throwing.
     */
    static String last(List<String> l) { return l.isEmpty() ? "" : l.get(l.size() - 1); }

    void shown(int x, int y, int color) throws Exception
    {
        waitFor("colour at " + x + "," + y, () -> applet.offscreenImage != null && rgb(x, y) == color);
    }

    @Test
    void picturesAreShownChangedAndReleased() throws Exception
    {
        server.values.put("Screen", "Main.teq");
        file("Main.teq", "background=10,10,10\n" + probe(0, 0, 50, 50, "foreColor=255,0,0"));
        file("Second.teq", "background=20,20,20\n" + probe(0, 0, 50, 50, "foreColor=0,255,0"));
        // In MIRROR mode, PPO Screen selects the picture shown.
        open("LastFileIndex", "1", "TEQ1Name", "Second.teq", "BrowsingMode", "MIRROR", "MirrorPPOName", "Screen");
        shown(10, 10, 0xff0000);
        // 100,100 lies outside the 50x50 probe, so it shows the background (10 is 0x0a).
        shown(100, 100, 0x0a0a0a);
        Probe main = probe(0, 0);
        waitFor("main loaded", () -> last(main.life).equals("load"));
        server.values.put("Screen", "Second.teq");
        shown(10, 10, 0x00ff00);
        shown(100, 100, 0x141414);
        waitFor("second loaded", () -> last(probe(1, 0).life).equals("load"));
        // Showing Second released Main's object; its last life event is "release", not "load".
        assertEquals("release", last(main.life));
    }

    @Test
    void pressAndReleaseReachTheObjectUnderThePointer() throws Exception
    {
        file("Main.teq", probe(10, 10, 50, 50, "foreColor=255,0,0"));
        open();
        shown(20, 20, 0xff0000);
        click(20, 30);
        // 100,100 is outside the probe at 10..60, so this click adds nothing.
        click(100, 100);
        assertEquals(List.of("press 20,30", "up 20,30"), probe(0, 0).mouse);
    }

    @Test
    void theTopmostObjectTakingPressesGetsPressAndRelease() throws Exception
    {
        // Both probes overlap at 50..100. The plain MPainter is listed last and covers both, yet
        // it is passed over because it takes no presses.
        file("Main.teq", probe(0, 0, 100, 100) + probe(50, 50, 100, 100, "foreColor=255,0,0") + "object=MPainter\nwidth=200\nheight=200\nend\n");
        open();
        shown(75, 75, 0xff0000);
        mouse(MouseEvent.MOUSE_PRESSED, 75, 75);
        // The release goes to the object that got the press, even though the pointer is now only
        // over probe 0.
        mouse(MouseEvent.MOUSE_RELEASED, 25, 25);
        assertEquals(List.of("press 75,75", "up 25,25"), probe(0, 1).mouse);
        assertEquals(List.of(), probe(0, 0).mouse);
        // 25,25 lies only under probe 0.
        click(25, 25);
        assertEquals(List.of("press 25,25", "up 25,25"), probe(0, 0).mouse);
    }

    @Test
    void pictureFileFillsObjectsAndReportsBadLines() throws Exception
    {
        // The bad object and the line "x=abc" each queue one message, in file order. The commented
        // and blank lines are skipped.
        file("Main.teq", "background=1,2,3\nobject=NoSuchThing\nx=5\nend\n"
                + probe(0, 7, 20, 20, "x=abc", "# x=50", "", "foreColor=255,0,0", "value=PPO:P", "ShowSB_4=true",
                        "def=COLUMN;LOCAL:C;PPO:T;TEXT:2", "def=INDEX;;MACRO:M", "entry=ALARM;MACRO:ALARM.A")
                + "object=MPainter\nend\n");
        open();
        // Red at 5,10 shows x stayed 0 and y 7 was applied: neither "x=abc" nor "# x=50" moved the
        // probe.
        shown(5, 10, 0xff0000);
        shown(100, 100, 0x010203);
        Vector<?> objects = teq(0).objects;
        assertEquals(2, objects.size());
        assertEquals(MPainter.class, objects.get(1).getClass());
        Probe p = probe(0, 0);
        assertTrue(p.ShowSB_4);
        assertEquals("PPO P", p.connectedPillar.kind + " " + p.connectedPillar.name);
        WarningDefs c = p.warningDefList.entryAt(0), i = p.warningDefList.entryAt(1);
        // A TEXT parameter has selectionType 0, and its name is the text "2".
        assertEquals("COLUMN LOCAL C PPO T 0 2", c.type + " " + c.condition.kind + " " + c.condition.name + " " + c.target.kind
                + " " + c.target.name + " " + c.columnParam.selectionType + " " + c.columnParam.name);
        // An empty condition gives selectionType 4. A MACRO selection keeps its name in macroName.
        assertEquals("INDEX 4 MACRO M", i.type + " " + i.condition.selectionType + " " + i.target.kind + " " + i.target.macroName);
        WarningEntry e = p.warningEntryList.entryAt(0);
        assertEquals("ALARM MACRO ALARM.A", e.type + " " + e.field.kind + " " + e.field.macroName);
        assertEquals(2, applet.pendingMessages.size());
        assertTrue(applet.pendingMessages.get(0).toString().contains("NoSuchThing"));
        assertTrue(applet.pendingMessages.get(1).toString().contains("x=abc"));
    }

    @Test
    void eachPictureKeepsItsOwnPposButNoLocals() throws Exception
    {
        file("Main.teq", probe(0, 0, 9, 9, "value=PPO:A", "def=INDEX;LOCAL:L;PPO:T;TEXT:1", "entry=EVENT;MACRO:M")
                + "curve=;PPO:C;0,0,10,10;0,0,0\n");
        file("Second.teq", probe(0, 0, 9, 9, "value=PPO:B", "def=ROW;;LOCAL:K"));
        open("LastFileIndex", "1", "TEQ1Name", "Second.teq");
        // The set holds PPO and macro names from values, definition targets, entries and curves.
        // Each picture holds only its own names, and LOCAL names (L, K) are left out.
        assertEquals(Set.of("A", "T", "M", "C"), ((Properties) set(0).get(2)).keySet());
        assertEquals(Set.of("B"), ((Properties) set(1).get(2)).keySet());
    }
}
