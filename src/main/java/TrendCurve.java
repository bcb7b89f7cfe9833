/*
 * Holds a curve's points and draws them as a polyline, one pixel per point from x and scaled
 * between their minimum and maximum. draw advances the state: state 1 parses the value text into
 * points and becomes 3, and state 4 becomes 5. Either way it repaints the applet when the curve's
 * picture is the current one. TeqPicture sets loaded while the picture is shown.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A trend curve: its points drawn as a polyline in its rectangle, a pixel apart. An offline curve takes its points
 * from the history value when its command asks it to load (state 1).
 */
public class TrendCurve
{
    public PpoSelection selection = new PpoSelection();
    public int state = 0;
    boolean loaded = false;
    public Vector points = new Vector();
    public int x, y, width, height;
    public Color color = Color.blue;

    public boolean isLoaded()
    {
        return loaded;
    }

    public void draw(int pictureNr, PpoSelection value)
    {
        if (state == 1)
        {
            Vector loadedPoints = new Vector();
            // Tokens are separated by ';', '¢', CR or LF, so "1;2¢3" yields 1.0, 2.0 and 3.0.
            // Tokens that are not numbers are skipped.
            StringTokenizer tok = new StringTokenizer(value.getValue(), ";\u00a2\r\n");

            while (tok.hasMoreTokens())
            {
                try
                {
                    loadedPoints.addElement(Double.valueOf(tok.nextToken().trim()));
                }
                catch (NumberFormatException e)
                {
                }
            }
            // A new vector replaces the old one as a whole, rather than the old one being
            // refilled.
            points = loadedPoints;
            state = 3;
        }
        else if (state == 4)
        {
            state = 5;
        }
        if (pictureNr == AppState.getCurrentPictureNr())
        {
            AppState.mainApplet.repaint();
        }
    }

    public void paint(Graphics g)
    {
        // The points are copied to an array so one pass works on a fixed set of points.
        Object[] p = points.toArray();

        if (p.length == 0)
        {
            return;
        }
        double min = ((Double) p[0]).doubleValue();
        double max = min;

        for (int i = 1; i < p.length; i++)
        {
            min = Math.min(min, ((Double) p[i]).doubleValue());
            max = Math.max(max, ((Double) p[i]).doubleValue());
        }
        int[] xs = new int[p.length];
        int[] ys = new int[p.length];

        for (int i = 0; i < p.length; i++)
        {
            double v = ((Double) p[i]).doubleValue();
            xs[i] = x + i;
            // The minimum lands on the bottom row and the maximum on the top row. For example,
            // with height 20 and points 1, 2, 3, the value 1 goes to y + 19 and 3 to y. A flat
            // curve divides by 1 and lies on the bottom row.
            ys[i] = y + height - 1 - (int) ((v - min) * (height - 1) / (max > min ? max - min : 1));
        }
        g.setColor(color);
        g.drawPolyline(xs, ys, p.length);
    }
}
