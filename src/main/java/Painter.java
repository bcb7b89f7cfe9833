/*
 * Draws a button's face and text in the given area, with bevel widths and colours.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Draws a button.
 */
public interface Painter
{
    public void paintButtons(Graphics g, int x, int y, int w, int h, int top, int left, int right, int bottom,
            Component c, String text, Color back, Color fore);
}
