/*
 * Paints a bevelled button with centred text, and a press on it sets AppState.viewState to 2.
 * paintButtons fills the face in the back colour, paints the top and left bands lighter and the
 * right and bottom bands darker at the given widths, and then draws the text in the fore colour.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The warning button: shown while messages wait, a press on it opens the message box.
 */
public class IButtonP implements Painter, EPainter
{
    public WarningEntryList warningTable = new WarningEntryList();
    public WarningDefList warningHeader = new WarningDefList();
    private ButtonState buttonState = null;

    public ButtonState getButtonState()
    {
        return buttonState;
    }

    public void setButtonState(ButtonState buttonState)
    {
        this.buttonState = buttonState;
    }

    public void paintButtons(Graphics g, int x, int y, int w, int h, int top, int left, int right, int bottom,
            Component c, String text, Color back, Color fore)
    {
        try
        {
            g.setColor(back);
            g.fillRect(x, y, w, h);
            g.setColor(back.brighter());
            g.fillRect(x, y, w, top);
            g.fillRect(x, y, left, h);
            g.setColor(back.darker());
            // The right and bottom bands are drawn after the top and left ones, so the darker
            // colour covers the corners where they overlap.
            g.fillRect(x + w - right, y, right, h);
            g.fillRect(x, y + h - bottom, w, bottom);

            FontMetrics fm = g.getFontMetrics();
            g.setColor(fore);
            // The baseline sits at y + (h + ascent - descent) / 2; h=20, ascent 12 and descent 4
            // give y+14.
            g.drawString(text, x + (w - fm.stringWidth(text)) / 2, y + (h + fm.getAscent() - fm.getDescent()) / 2);
        }
        catch (Exception e)
        {
            System.out.println("! Exception in IButtonP.paintButtons() " + e.toString());
        }
    }

    /**
     * asks the applet to open the message box at its next paint
     */
    public int handleMousePress(int x, int y)
    {
        // Returns 1 for any point.
        AppState.viewState = 2;
        return 1;
    }
}
