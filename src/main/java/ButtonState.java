/**
 * A button: its style and its painter.
 */
public class ButtonState
{
    private PaintStyle style = new PaintStyle();
    private Painter painter = null;

    public PaintStyle getStyle()
    {
        return style;
    }

    public void setPainter(Painter painter)
    {
        this.painter = painter;
    }

    /**
     * true when the button is visible and the point is inside it
     */
    public boolean hitTest(int x, int y)
    {
        return style.isVisible() && x >= style.getX() && y >= style.getY()
                && x < style.getX() + style.getWidth() && y < style.getY() + style.getHeight();
    }
}
