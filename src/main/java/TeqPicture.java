/*
 * Loads one picture file from a URL relative to the applet's document base and wraps the parsed
 * Teq for display and input. load and release mark the picture as shown or hidden: load asks each
 * object for a first paint and flags each curve as loaded, while release resets the objects and
 * clears those flags. paint draws the objects in file order and then the curves, so curves lie on
 * top. The pressed field pairs a press with its release, so the object that took a press also gets
 * the release.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.URL;

/**
 * A picture of the applet, read from its file on the controller's web server.
 */
public class TeqPicture
{
    private IMaster applet;
    private Teq teq;
    private MPainter pressed = null;

    public TeqPicture(IMaster applet, String fileName) throws Exception
    {
        this.applet = applet;
        // The stream is closed in finally even when parsing throws.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new URL(applet.getDocumentBase(), fileName).openStream()));

        try
        {
            teq = new Teq(fileName, in);
        }
        finally
        {
            in.close();
        }
    }

    public Teq getTeq()
    {
        return teq;
    }

    public PaintStyle getStyle()
    {
        return teq.style;
    }

    public Component getContainer()
    {
        return applet;
    }

    public void load()
    {
        for (int i = 0; i < teq.objects.size(); i++)
        {
            ((MPainter) teq.objects.elementAt(i)).requestFirstPaint();
        }
        for (int i = 0; i < teq.curves.size(); i++)
        {
            ((CurveEntry) teq.curves.elementAt(i)).curve.loaded = true;
        }
    }

    public void release()
    {
        for (int i = 0; i < teq.objects.size(); i++)
        {
            ((MPainter) teq.objects.elementAt(i)).reset();
        }
        for (int i = 0; i < teq.curves.size(); i++)
        {
            ((CurveEntry) teq.curves.elementAt(i)).curve.loaded = false;
        }
    }

    public void paint(Graphics g)
    {
        for (int i = 0; i < teq.objects.size(); i++)
        {
            MPainter o = (MPainter) teq.objects.elementAt(i);
            // Each object paints with its own stored bounds, colours and border settings, with the
            // applet as its container.
            o.paint(g, o.x, o.y, o.width, o.height, o.backColor, o.foreColor, false, false, getContainer(), 0, o.borderStyle, o.borderWidth);
        }
        for (int i = 0; i < teq.curves.size(); i++)
        {
            ((CurveEntry) teq.curves.elementAt(i)).curve.paint(g);
        }
    }

    /**
     * A press goes to the topmost object under the point that takes presses.
     */
    public int handlePress(int x, int y)
    {
        // The target is cleared first, so a press on empty space leaves no earlier object to
        // receive the release.
        pressed = null;

        // The loop runs from last to first, because later objects are painted over earlier ones. A
        // non-EPainter lying over an EPainter does not block the press.
        for (int i = teq.objects.size() - 1; i >= 0; i--)
        {
            MPainter o = (MPainter) teq.objects.elementAt(i);

            if (o instanceof EPainter && x >= o.x && y >= o.y && x < o.x + o.width && y < o.y + o.height)
            {
                pressed = o;
                return ((EPainter) o).handleMousePress(x, y);
            }
        }
        // 0 means no object took the press.
        return 0;
    }

    /**
     * The release goes to the object that took the press.
     */
    public void handleRelease(int x, int y)
    {
        if (pressed != null)
        {
            pressed.runtimeMouseUp(x, y);
            // Clearing the target stops a second release from reaching the object again.
            pressed = null;
        }
    }
}
