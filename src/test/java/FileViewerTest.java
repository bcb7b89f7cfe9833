/*
 * Checks the list viewer objects end to end. Each test writes a Main.teq with a light grey
 * background and viewer blocks, opens the applet, and then checks the PPO values written to the
 * server and pixel colours of the offscreen image. In the row text, '¢' separates rows and '§'
 * separates cells, so "a§b¢c§d" is two rows of two cells. Row height rh comes from the offscreen
 * font metrics after opening, and clicks aim at row centres, so the tests do not depend on the
 * font size. written waits for an exact write, and last returns the latest value written for a
 * name. Pixels are read on the event thread, so a paint in progress is never sampled.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.jupiter.api.Test;

class FileViewerTest extends PanelTestBase
{
    /**
     * This is the background=224,224,224 that page writes, as one RGB value.
     */
    static final int BG = 0xe0e0e0;
    int rh;

    void page(String... blocks) throws Exception
    {
        file("Main.teq", "background=224,224,224\n" + String.join("", blocks));
        open();
        // The offscreen image must exist before its font metrics can give the row height.
        waitFor("picture", () -> applet.offscreenGraphics != null);
        rh = applet.offscreenGraphics.getFontMetrics().getHeight();
    }

    /** the colours in a rectangle, read on the event thread so that no paint is half done */
    Set<Integer> colours(int x, int y, int w, int h)
    {
        Set<Integer> c = new HashSet<>();
        onEdt(() -> {
            for (int i = x; i < x + w; i++)
                for (int j = y; j < y + h; j++)
                    c.add(rgb(i, j));
        });
        return c;
    }

    boolean has(int x, int y, int w, int h, int c)
    {
        return colours(x, y, w, h).contains(c);
    }

    /** waits for black text in the first row of a viewer at 10,10 */
    void drawn() throws Exception
    {
        waitFor("rows drawn", () -> has(10, 10, 150, rh, 0));
    }

    String last(String name)
    {
        // The scan keeps the last match, so a later write overrides an earlier one; it returns
        // null when the name was never written.
        String v = null;
        for (String w : server.writes.toArray(new String[0]))
            if (w.startsWith(name + "="))
                v = w.substring(name.length() + 1);
        return v;
    }

    void written(String w) throws Exception
    {
        waitFor(w, () -> server.writes.contains(w));
    }

    void clickRow(int row) throws Exception
    {
        // For example, row 2 is clicked at y = 10 + 2 * rh + rh / 2, and x 20 lies inside a viewer
        // at 10,10.
        click(20, 10 + row * rh + rh / 2);
    }

    @Test
    void listFromPpoWritesClickedRowAndCell() throws Exception
    {
        // Three rows of two cells, so row 2, cell 1 is "f".
        server.values.put("T", "a§b¢c§d¢e§f");
        page(viewer(10, 10, 200, 100, "value=PPO:T", "def=INDEX;;PPO:Idx", "def=COLUMN;;PPO:Col;TEXT:1"));
        drawn();
        clickRow(2);
        // INDEX writes the clicked row number, and COLUMN with TEXT:1 writes that row's second
        // cell.
        written("Idx=2");
        written("Col=f");
    }

    @Test
    void alarmMacroViewerIsRegisteredAndWaitsForItsFirstAnswer() throws Exception
    {
        AtomicBoolean answer = new AtomicBoolean();
        server.values.put("ALARM.A", "#sfc:255,0,0#Oil");
        // readValues answers 503 until answer is set, so at first the viewer gets no usable value.
        server.server.createContext("/cgi-bin/readValues", ex -> {
            if (answer.get())
                server.readValues(ex);
            else
                PlcWebServer.send(ex, 503, "text/plain", new byte[0]);
            ex.close();
        });
        page(viewer(10, 10, 200, 60, "value=MACRO:ALARM.A", "entry=ALARM;MACRO:ALARM.A", "ShowBorders_3=true", "borderWidth=1"));
        // The MACRO value registers its name in AppState.extraProps as soon as the picture loads.
        assertTrue(AppState.extraProps.containsKey("ALARM.A"));
        Thread.sleep(500);
        // The point on the left edge, halfway down the viewer, keeps the background until the
        // first answer and then turns black.
        assertEquals(BG, rgb(10, 40), "no border before the answer");
        answer.set(true);
        waitFor("border", () -> rgb(10, 40) == 0);
        // The "#sfc:255,0,0#" marker makes the row's text red.
        waitFor("red text", () -> has(10, 10, 100, rh, 0xff0000));
    }

    @Test
    void drawsStopsColoursLinesBorderAndCaption() throws Exception
    {
        // The first two entries take no row of their own: the row with the blue and red cells is
        // drawn first and "next" second. "#sp;0,25" gives the 25% column stop.
        server.values.put("T", "#!hidden¢#sp;0,25¢#sbc:0,0,255#x§#sfc:255,0,0#WWWW¢next");
        page(viewer(10, 10, 200, 100, "value=PPO:T", "ShowHL_5=true", "ShowVL_6=true"),
                viewer(10, 150, 200, 60, "value=TEXT:hello", "AddCaption1=true", "ShowBorders_3=true", "borderStyle=1",
                        "borderWidth=2", "foreColor=0,128,0"));
        // The first cell of the first row has the blue background set by "#sbc:0,0,255#".
        waitFor("background colour of the first row's first column", () -> rgb(55, 10 + rh / 2) == 0x0000ff);
        assertTrue(has(60, 10, 30, rh, 0xff0000), "text colour, second column at the 25% stop");
        // The stop lies at 10 + 25% of 200 = 60; row 3 has no text, so the column line shows
        // plainly there.
        assertEquals(0, rgb(60, 10 + 3 * rh), "column line at the stop");
        // The line between the first and second rows lies at y = 10 + rh.
        assertEquals(0, rgb(150, 10 + rh), "row line");
        Set<Integer> next = colours(11, 11 + rh, 45, rh - 1);
        assertTrue(next.contains(0) && ! next.contains(0xff0000), "a row without a marker in the text colour");
        Color c = new Color(0, 128, 0);
        // With borderStyle 1, width 2 and green foreground, x 11 is the second ring of the left
        // edge, drawn lighter.
        assertEquals(c.brighter().getRGB() & 0xffffff, rgb(11, 180), "second ring of the raised border, left");
        // The right edge, at 10 + 200 - 1 = 209, is drawn darker.
        assertEquals(c.darker().getRGB() & 0xffffff, rgb(209, 180), "raised border, right");
        // The caption bar is filled with the foreground colour.
        assertEquals(0x008000, rgb(110, 150 + rh / 2), "caption bar");
    }

    @Test
    void wrapsLongSingleCellRowAtAWordThatFits() throws Exception
    {
        String t = "one two three four five six seven";
        server.values.put("T", t);
        page(viewer(10, 10, 100, 100, "value=PPO:T", "transformMenuText=true", "multiSelect=true", "def=ROW;;PPO:Row"));
        drawn();
        clickRow(0);
        clickRow(1);
        // With multiSelect, the selected rows are joined by '+', so clicking rows 0 and 1 writes
        // both wrapped lines.
        waitFor("two rows", () -> last("Row") != null && last("Row").contains("+"));
        String[] p = last("Row").split("\\+");
        var fm = applet.offscreenGraphics.getFontMetrics();
        // Joined, the two lines give the start of the text, and the break leaves the space at the
        // end of the first line.
        assertTrue(t.startsWith(p[0] + p[1]) && p[0].endsWith(" "), last("Row"));
        // The tests treat 97 as the usable width: the first line fits within it, but adding the
        // next word would not.
        assertTrue(fm.stringWidth(p[0]) <= 97 && fm.stringWidth(p[0] + p[1].split(" ")[0]) > 97, last("Row"));
    }

    @Test
    void wrapsAfterAFirstWordThatFitsOnlyWithoutItsSpace() throws Exception
    {
        page(viewer(10, 10, 100, 100, "value=PPO:T", "transformMenuText=true", "def=ROW;;PPO:Row"));
        var fm = applet.offscreenGraphics.getFontMetrics();
        String word = "";
        // The word is built up to fit within 97 px without a trailing space, while with a space it
        // would not fit.
        while (fm.stringWidth(word + "W") <= 97)
            word += "W";
        while (fm.stringWidth(word + "i") <= 97)
            word += "i";
        assertTrue(fm.stringWidth(word + " ") > 97, word);
        server.values.put("T", word + " next");
        drawn();
        clickRow(1);
        // Row 1 is "next", so the long word stayed alone on row 0.
        written("Row=next");
    }

    @Test
    void singleSelectionWritesEachTargetWhileItsConditionHolds() throws Exception
    {
        server.values.put("T", "a§b¢c§d");
        server.values.put("En", "0");
        // the last definition's condition is false at first: a click still selects through the others
        page(viewer(10, 10, 200, 100, "value=PPO:T", "def=ROW;;PPO:Row", "def=INDEX;LOCAL:Enable;PPO:Idx",
                "def=COLUMN;PPO:En;PPO:Col;TEXT:1"));
        drawn();
        clickRow(1);
        // A ROW definition writes the row's cells joined by a tab.
        written("Row=c\td");
        assertNull(last("Idx"));
        // LOCAL:Enable is empty and En is 0, so neither Idx nor Col is written, though the click
        // still selects.
        assertNull(last("Col"));
        AppState.variableStore.setValue("Enable", "1");
        server.values.put("En", "1");
        // The test waits for the applet's own copy of En before clicking.
        waitFor("En", () -> "1".equals(AppState.teqDataMap.get("En")));
        clickRow(0);
        written("Row=a\tb");
        assertEquals("0", last("Idx"));
        assertEquals("b", last("Col"));
    }

    @Test
    void multiSelectionTogglesRowsAndNewTextClearsIt() throws Exception
    {
        page(viewer(10, 10, 200, 100, "value=LOCAL:List", "multiSelect=true", "def=INDEX;;PPO:Idx", "def=COLUMN;;PPO:Col;TEXT:0"));
        AppState.variableStore.setValue("List", "a¢b¢c");
        drawn();
        clickRow(2);
        // Each selected index is written followed by '+', in click order.
        written("Idx=2+");
        clickRow(0);
        written("Idx=2+0+");
        // The column values are joined by '+' with no trailing '+'.
        assertEquals("c+a", last("Col"));
        clickRow(2);
        // Clicking a selected row removes it from the selection.
        written("Idx=0+");
        assertEquals("a", last("Col"));
        AppState.variableStore.setValue("List", "x¢y");
        // New list text clears the selection, so Col is written empty.
        waitFor("selection cleared", () -> "".equals(last("Col")));
    }

    @Test
    void scrollBarArrowsAndTrackMoveTheSelectedRow() throws Exception
    {
        server.values.put("T", "r0¢r1¢r2¢r3¢r4¢r5¢r6¢r7¢r8¢r9");
        page(viewer(10, 10, 200, 100, "value=PPO:T", "ShowSB_4=true", "def=INDEX;;PPO:Idx", "def=COLUMN;;PPO:Col;TEXT:0"));
        drawn();
        // The thumb is gray at the top of the track while the first row is selected.
        assertEquals(0x808080, rgb(200, 30), "thumb at the top");
        // a font 11..20 high shows 5..9 of the 10 rows; the down arrow's top edge is at 195,91
        mouse(MouseEvent.MOUSE_PRESSED, 200, 100);
        // When pressed, the down arrow is drawn sunken, so its top edge turns a darker light grey.
        waitFor("down arrow drawn pressed", () -> rgb(195, 91) == (Color.lightGray.darker().getRGB() & 0xffffff));
        mouse(MouseEvent.MOUSE_RELEASED, 200, 100);
        // When released, it is raised again, with a white top edge.
        waitFor("down arrow released", () -> rgb(195, 91) == 0xffffff);
        // The down arrow moves the selection from row 0 to row 1.
        written("Idx=1");
        // The up button near the top moves it back to 0.
        click(200, 20);
        written("Idx=0");
        // A click on the track below the thumb jumps to the last row, 9.
        click(200, 80);
        written("Idx=9");
        written("Col=r9");
        // Once the thumb has moved, the point shows the light grey track.
        waitFor("thumb moved down", () -> rgb(200, 30) == 0xc0c0c0);
        click(200, 40);
        // A click on the track above the thumb goes back to row 0.
        waitFor("back to the first page", () -> "0".equals(last("Idx")));
    }

    @Test
    void presetSelectionReplacesAClickedRow() throws Exception
    {
        server.values.put("T", "a¢b¢c");
        page(viewer(10, 10, 200, 100, "value=PPO:T", "presetSelection=2", "def=COLUMN;;PPO:Col;TEXT:0"));
        // presetSelection=2 selects row 2 as soon as the picture opens.
        written("Col=c");
        clickRow(0);
        written("Col=a");
        // After a clicked row is written, the preset is written again.
        waitFor("preset again", () -> "c".equals(last("Col")));
    }

    @Test
    void macroExtensionDropsSelectedRowsPastTheEnd() throws Exception
    {
        server.values.put("ALARM.B", "a¢b¢c");
        page(viewer(10, 10, 200, 100, "value=MACRO:ALARM.B", "entry=ALARM;MACRO:ALARM.B", "multiSelect=true", "def=INDEX;;PPO:Idx"));
        drawn();
        FileViewerP v = (FileViewerP) applet.getCurrentView().getTeq().objects.elementAt(0);
        clickRow(2);
        written("Idx=2+");
        // The pause lets any further passes run before the selection is checked.
        Thread.sleep(300);
        assertEquals(List.of(2), v.selectedRows);
        // Row 3 lies past the last of the three rows and is added on the event thread.
        EventQueue.invokeAndWait(() -> v.selectedRows.addElement(3));
        // The whole selection ends up empty, not only row 3.
        waitFor("selection dropped", () -> v.selectedRows.isEmpty());
    }
}
