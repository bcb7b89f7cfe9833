/*
 * Runs pictures against the test PLC server and checks how process values (PPOs) are read and
 * written. Each test writes picture files and sometimes a definitions file, opens a page with
 * chosen params, then polls AppState.teqDataMap or the server's recorded writes. Reads are checked
 * under cross names, for every picture, in chunks, per view, in UTF-8 and over SOAP. Writes are
 * made by clicking the first row of a list viewer. The remaining tests cover truth rules of
 * selections and the mirror browsing mode.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LiveDataTest extends PanelTestBase
{
    /**
     * List viewer whose COLUMN definition writes column 0 of the clicked row to PPO Out. The
     * tests' values use § between columns and ¢ between rows, so with "a§b¢c" row 0 is "a§b" and
     * the write is "Out=a".
     */
    static final String LIST = viewer(10, 10, 200, 100, "value=PPO:List", "def=COLUMN;;PPO:Out;TEXT:0");

    /**
     * These fields are static, so a value set by one test's page would otherwise carry into the
     * next test.
     */
    @AfterEach
    void resetStatics()
    {
        DataServer.encodeSpecialChars = false;
        IMaster.webServiceAddress = "";
        SoapInterface.enabled = false;
    }

    /**
     * Polls until the PPO holds exactly this value; a missing entry never matches.
     */
    static void await(String name, String value) throws Exception
    {
        waitFor(name + "=" + value, () -> value.equals(AppState.teqDataMap.get(name)));
    }

    /** clicks the first row of the list at 10,10 until the expected write is seen */
    void clickFirstRow(String write) throws Exception
    {
        // The click is repeated on every poll, so a press made before the list has rows cannot
        // fail the test. y 13 lies in the first row, just below the viewer's top at 10.
        waitFor("write " + write, () -> { click(15, 13); return server.writes.contains(write); });
    }

    /**
     * 300,250 lies outside every viewer used here, so it shows the picture background.
     */
    void shows(int colour) throws Exception
    {
        waitFor("colour " + Integer.toHexString(colour), () -> applet.offscreenImage != null && rgb(300, 250) == colour);
    }

    @Test
    void definitionsReadUnderCrossNameAndWriteToWriteAddress() throws Exception
    {
        // Columns are name;crossName;min;max;format;unit;writeAddress. The header line and the
        // bare "x" line define nothing, as the key-set check below shows.
        file("defs.tcr", "# name;crossName;min;max;format;unit;writeAddress\nx\n{List;DB1.List;0;9;%d;C;}\n"
                + "{Idx;DB2.Idx;0;9;%d;no;DB2.IdxW}\n{Out;DB3.Out}\n");
        // "List" also holds a value, so reaching "a§b¢c" proves the read used the cross name
        // DB1.List.
        server.values.putAll(Map.of("DB1.List", "a§b¢c", "List", "wrong", "DB2.Idx", "5"));
        file("Main.teq", LIST.replace("end", "def=INDEX;;PPO:Idx\nend"));
        open("InitPPOASCIIName", "defs.tcr");
        await("List", "a§b¢c");
        await("Idx", "5");
        assertEquals(Set.of("List", "Idx", "Out"), AppState.ppoDefinitions.keySet());
        // The index 0 of the clicked row goes to Idx's write address. Out has none, so its value
        // goes to its cross name DB3.Out.
        clickFirstRow("DB2.IdxW=0");
        assertTrue(server.writes.contains("DB3.Out=a"), server.writes.toString());
    }

    @Test
    void liveDataOfAllPicturesEachPassAndWritesInLatin1() throws Exception
    {
        server.values.putAll(Map.of("List", "é§1¢b", "Other", "2"));
        file("Main.teq", LIST);
        // Other appears only in picture 1, which is never shown, so reading it proves every
        // picture's PPOs are polled.
        file("Second.teq", viewer(0, 0, 9, 9, "value=PPO:Other"));
        open("LastFileIndex", "1", "TEQ1Name", "Second.teq");
        await("List", "é§1¢b");
        await("Other", "2");
        // A changed server value must arrive on a later pass.
        server.values.put("Other", "3");
        await("Other", "3");
        // Without encodeSpecialChar, é must reach the server unchanged.
        clickFirstRow("Out=é");
    }

    @Test
    void orderListInChunksAndPerView() throws Exception
    {
        server.values.putAll(Map.of("A", "1", "B", "2", "C", "3"));
        file("Main.teq", viewer(0, 0, 9, 9, "value=PPO:A") + viewer(0, 0, 9, 9, "value=PPO:B"));
        file("Second.teq", viewer(0, 0, 9, 9, "value=PPO:C"));
        // A chunk size of 1 forces one PPO per request. With OrderPerView, only the PPOs of the
        // shown picture are requested.
        open("LastFileIndex", "1", "TEQ1Name", "Second.teq", "cgiOrderListMaxSize", "1", "OrderPerView", "on");
        await("A", "1");
        await("B", "2");
        // Three refresh periods pass; C belongs only to picture 1 and must still be unread.
        Thread.sleep(300);
        assertNull(AppState.teqDataMap.get("C"));
        AppState.setCurrentPicture(1);
        await("C", "3");
    }

    @Test
    void encodeSpecialCharReadsAndWritesUtf8() throws Exception
    {
        // € is not in Latin-1, so this value survives only if reads use UTF-8.
        server.values.put("List", "é€§1¢b");
        file("Main.teq", LIST);
        open("encodeSpecialChar", "on");
        await("List", "é€§1¢b");
        clickFirstRow("Out=é€");
    }

    @Test
    void soapReadsAndWrites() throws Exception
    {
        file("defs.tcr", "{List;DB.List}\n{Out;DB.Out;0;1;x;y;DB.OutW}\n");
        // The value holds markup characters and €, which must survive the round trip. B has no
        // definition and is read under its own name.
        server.values.putAll(Map.of("DB.List", "<€&>§1¢b", "B", "b"));
        file("Main.teq", LIST + viewer(0, 0, 9, 9, "value=PPO:B"));
        open("SOAPIF", "ON", "XMLOPCWebserviceAdress", "soap", "InitPPOASCIIName", "defs.tcr");
        await("List", "<€&>§1¢b");
        await("B", "b");
        // Out's definition has a write address, so the write goes to DB.OutW rather than DB.Out.
        clickFirstRow("DB.OutW=<€&>");
    }

    @Test
    void soapOnlyWhenOnAndAddressGiven() throws Exception
    {
        server.values.put("A", "1");
        file("Main.teq", viewer(0, 0, 9, 9, "value=PPO:A"));
        // SOAP is switched on but no address is given.
        open("SOAPIF", "on");
        await("A", "1");
        host.close();
        // An address is given but SOAP is switched off.
        open("SOAPIF", "off", "XMLOPCWebserviceAdress", "nowhere");
        await("A", "1");
    }

    @Test
    void serverDownLeavesValues() throws Exception
    {
        server.values.put("A", "1");
        file("Main.teq", viewer(0, 0, 9, 9, "value=PPO:A"));
        open();
        await("A", "1");
        server.stop();
        // The value is set locally after the server is gone. Four refresh periods later, failed
        // reads must not have replaced or cleared it.
        PpoSelection.parse("PPO:A").setValue("2");
        Thread.sleep(400);
        assertEquals("2", AppState.teqDataMap.get("A"));
    }

    @Test
    void isTrueRules()
    {
        AppState.teqDataMap.put("n", "-2.5");
        // An empty selection counts as true. TEXT is matched case-insensitively, so "tRUE" is
        // true. A non-zero number is true even when negative. "0.0", words other than true, and
        // PPOs without a value are false.
        assertTrue(PpoSelection.parse("").isTrue());
        assertTrue(PpoSelection.parse("TEXT:tRUE").isTrue());
        assertTrue(PpoSelection.parse("PPO:n").isTrue());
        assertFalse(PpoSelection.parse("TEXT:0.0").isTrue());
        assertFalse(PpoSelection.parse("TEXT:yes").isTrue());
        assertFalse(PpoSelection.parse("PPO:unknown").isTrue());
    }

    @Test
    void mirrorFollowsPictureNamedByPpo() throws Exception
    {
        server.values.put("Screen", "Second.teq");
        file("Main.teq", "background=255,0,0\n");
        file("Second.teq", "background=0,255,0\n");
        file("Box.teq", "background=0,0,255\n");
        // In MIRROR mode the shown picture follows the picture name held by PPO Screen.
        open("LastFileIndex", "2", "TEQ1Name", "Second.teq", "TEQ2Name", "Box.teq", "MessageBox", "Box.teq",
                "BrowsingMode", "MIRROR", "MirrorPPOName", "Screen");
        shows(0x00ff00);
        server.values.put("Screen", "Main.teq");
        shows(0xff0000);
        // An unknown name leaves picture 0 shown and queues no message.
        server.values.put("Screen", "Nope.teq");
        Thread.sleep(400);
        assertEquals(0, AppState.getCurrentPictureNr());
        assertEquals(0, applet.pendingMessages.size());
        // State 2 opens the message box at once (blue). After that, a change of Screen must not
        // replace the box.
        AppState.showMessage("m", 2);
        shows(0x0000ff);
        server.values.put("Screen", "Second.teq");
        Thread.sleep(400);
        assertEquals(0x0000ff, rgb(300, 250));
    }
}
