/*
 * Draws a vertical scroll bar and tells which part of it a point falls on. Callers first set its
 * bounds, button size and counts through the setters. paint then fills the bar, draws the up
 * button at the top and the down button at the bottom, and draws a thumb whose length and offset
 * scale visibleCount and topIndex against totalCount. contains and the two button tests use the
 * same x, y, width and height that paint draws with.
 */
import java.awt.Color;
import java.awt.Graphics;

/**
 * A vertical scroll bar: up button, track with a thumb sized visible/total at the top index,
 * down button.
 */
public class ScrollBar
{
    private int x = 0, y = 0, width = 0, height = 0, buttonSize = 0;
    private int selectedIndex = 0, visibleCount = 0, totalCount = 0, topIndex = 0;

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setButtonSize(int buttonSize)
    {
        this.buttonSize = buttonSize;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public void setVisibleCount(int visibleCount)
    {
        this.visibleCount = visibleCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public void setTopIndex(int topIndex)
    {
        this.topIndex = topIndex;
    }

    public int getHeight()
    {
        return height;
    }

    public int getVisibleCount()
    {
        return visibleCount;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public boolean contains(int px, int py)
    {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public boolean hitsUpButton(int px, int py)
    {
        // Bounds are half-open, so the pixel row at y + buttonSize already belongs to the track.
        return contains(px, py) && py < y + buttonSize;
    }

    public boolean hitsDownButton(int px, int py)
    {
        return contains(px, py) && py >= y + height - buttonSize;
    }

    public void paint(Graphics g, boolean downPressed, boolean upPressed)
    {
        // The track is the space between the two buttons, clamped at 0 when the bar is shorter
        // than two buttons.
        int track = Math.max(0, height - 2 * buttonSize);
        // For example, track 60, visible 5 and total 10 give a thumb of 30. The thumb is never
        // shorter than 4 or longer than the track, and with totalCount 0 it fills the track, which
        // also avoids dividing by zero.
        int thumb = totalCount > 0 ? Math.min(track, Math.max(4, track * visibleCount / totalCount)) : track;
        // For example, track 60, topIndex 5 and total 10 give 30, capped at track - thumb so the
        // thumb ends inside the track.
        int thumbY = totalCount > 0 ? Math.min(track - thumb, track * topIndex / totalCount) : 0;

        g.setColor(Color.lightGray);
        g.fillRect(x, y, width, height);
        drawButton(g, y, upPressed, true);
        drawButton(g, y + height - buttonSize, downPressed, false);
        g.setColor(Color.gray);
        // The thumb is inset 2 px on each side and starts just below the up button.
        g.fillRect(x + 2, y + buttonSize + thumbY, width - 4, thumb);
    }

    private void drawButton(Graphics g, int by, boolean pressed, boolean up)
    {
        g.setColor(Color.lightGray);
        // The button is drawn raised when not pressed and sunken when pressed.
        g.fill3DRect(x, by, width, buttonSize, ! pressed);
        g.setColor(Color.black);
        int cx = x + width / 2;
        int cy = by + buttonSize / 2;
        // With d = -3 the up arrow has its 8 px base at cy + 3 and its tip at cy - 3; the down
        // arrow is the same shape flipped.
        int d = up ? -3 : 3;
        g.fillPolygon(new int[] { cx - 4, cx + 4, cx }, new int[] { cy - d, cy - d, cy + d }, 3);
    }
}
