/*
 * Runs each test against a real page. The files go into a fresh temporary folder that PlcWebServer
 * serves on a free port, and open() writes page.html with an applet tag and params. AppletHost
 * then loads that page and starts the applet. Tests poll state through waitFor and work on the
 * applet only through onEdt, so their reads and events take turns with painting. The server and
 * host are made before and closed after each test.
 */
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs IMaster as a page starts it: files in a temporary folder served by PlcWebServer, the page
 * opened by AppletHost.
 */
abstract class PanelTestBase
{
    Path dir;
    PlcWebServer server;
    AppletHost host;
    IMaster applet;

    @BeforeEach
    void startServer() throws Exception
    {
        dir = Files.createTempDirectory("panel");
        // Port 0 lets the system pick a free port, which open() reads back through getPort().
        server = new PlcWebServer(dir.toFile(), 0);
        server.start();
    }

    @AfterEach
    void stopAll()
    {
        // The host is closed before the server stops, so the applet is stopped and destroyed while
        // its server still answers.
        if (host != null)
        {
            host.close();
        }
        server.stop();
    }

    /** writes a file of the site (ISO-8859-1, as pictures are read) */
    void file(String name, String text) throws Exception
    {
        Files.write(dir.resolve(name), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** a FileViewerP block of a picture file */
    static String viewer(int x, int y, int w, int h, String... lines)
    {
        return "object=FileViewerP\nx=" + x + "\ny=" + y + "\nwidth=" + w + "\nheight=" + h + "\n"
                + String.join("\n", lines) + "\nend\n";
    }

    /** opens a page of the given size; params are name, value pairs over the defaults */
    IMaster open(int width, int height, String... params) throws Exception
    {
        // In a LinkedHashMap an overridden default keeps its place and new names are appended. For
        // example, "Period","300" replaces 100 in place.
        Map<String, String> p = new LinkedHashMap<>();
        String[] defaults = { "SPIDERHTMLVERSION", "8", "AppletName", "Test", "ProjectName", "Test", "Period", "100",
                "FirstFileIndex", "0", "LastFileIndex", "0", "TEQ0Name", "Main.teq", "Main", "0",
                "InitCoTEQName", "", "InitPPOASCIIName", "" };
        for (int i = 0; i < defaults.length; i += 2)
        {
            p.put(defaults[i], defaults[i + 1]);
        }
        for (int i = 0; i < params.length; i += 2)
        {
            p.put(params[i], params[i + 1]);
        }
        StringBuilder page = new StringBuilder("<applet code=\"IMaster.class\" width=\"" + width + "\" height=\"" + height + "\">\n");
        for (Map.Entry<String, String> e : p.entrySet())
        {
            page.append("<param name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue()).append("\">\n");
        }
        file("page.html", page.append("</applet>\n").toString());
        // The applet runs from the server's URL, so its code base is the temp folder as served.
        host = AppletHost.open(new URL("http://127.0.0.1:" + server.getPort() + "/page.html"));
        applet = (IMaster) host.getApplet();
        return applet;
    }

    IMaster open(String... params) throws Exception
    {
        return open(400, 300, params);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception
    {
        // Each wait gets 10 s. The condition is checked before the first sleep, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (! condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** runs on the event thread, in turn with paint, as the browser delivers events */
    static void onEdt(Runnable r)
    {
        try
        {
            // EventQueue.invokeAndWait throws an Error when called from the event thread, so such
            // calls run inline instead.
            if (EventQueue.isDispatchThread())
            {
                r.run();
            }
            else
            {
                EventQueue.invokeAndWait(r);
            }
        }
        catch (Exception e)
        {
            // invokeAndWait's checked exceptions are wrapped, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** the colour drawn at a point of the applet's offscreen image */
    int rgb(int x, int y)
    {
        int[] c = new int[1];
        // The alpha byte is masked off so results compare with plain 0xRRGGBB values. This needs
        // offscreenImage to be a non-null BufferedImage.
        onEdt(() -> c[0] = ((BufferedImage) applet.offscreenImage).getRGB(x, y) & 0xffffff);
        return c[0];
    }

    void mouse(int id, int x, int y)
    {
        // One left-button event with click count 1 and no modifiers.
        onEdt(() -> applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    void click(int x, int y)
    {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
    }

    static String local(String name)
    {
        return AppState.variableStore.getValue(name);
    }
}
