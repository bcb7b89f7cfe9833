import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Draws the caption bar of an object.
 */
public class AuxRenderer
{
    /**
     * A bar of the font's height at the top of the area with the text in it; a null font or colour
     * takes the current one.
     */
    public static void drawCaption(Graphics g, String text, int x, int y, int w, int h, Font font, Color color)
    {
        if (font != null)
        {
            g.setFont(font);
        }
        if (color != null)
        {
            g.setColor(color);
        }
        int barHeight = Math.min(h, g.getFontMetrics().getHeight());
        Color c = g.getColor();
        g.fillRect(x, y, w, barHeight);
        g.setColor(c.getRGB() == Color.white.getRGB() ? Color.black : Color.white);
        g.drawString(text, x + 2, y + g.getFontMetrics().getAscent());
        g.setColor(c);
    }
}
