/**
 * An object that takes mouse presses.
 */
public interface EPainter
{
    public int handleMousePress(int x, int y);
}
