/*
 * Holds the bounds, bevel widths, alignment, boldness, visibility, font and colours of something
 * drawn, behind getters and setters. A new style has zero size, 2-pixel bevels on each side, no
 * font, and black on light grey.
 */
import java.awt.Color;
import java.awt.Font;

/**
 * Place, size, colours, font and bevel widths of something drawn.
 */
public class PaintStyle
{
    /**
     * ButtonState.hitTest counts a point as inside from x up to, but not including, x + width, and
     * likewise for y and height.
     */
    private int x = 0, y = 0, width = 0, height = 0;
    private int top = 2, left = 2, right = 2, bottom = 2;
    private int align = 0, valign = 0;
    /**
     * A new style is invisible, so ButtonState.hitTest misses every point until setVisible(true)
     * is called.
     */
    private boolean bold = false, visible = false;
    private Font font = null;
    private Color background = Color.lightGray;
    private Color foreground = Color.black;

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getTop()
    {
        return top;
    }

    public int getLeft()
    {
        return left;
    }

    public int getRight()
    {
        return right;
    }

    public int getBottom()
    {
        return bottom;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public Font getFont()
    {
        return font;
    }

    public Color getBackground()
    {
        return background;
    }

    public Color getForeground()
    {
        return foreground;
    }


    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setAlign(int align)
    {
        this.align = align;
    }

    public void setValign(int valign)
    {
        this.valign = valign;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public void setBackground(Color background)
    {
        this.background = background;
    }

    public void setForeground(Color foreground)
    {
        this.foreground = foreground;
    }
}
