/**
 * Holds one shared constant, the default text WARNING.
 */
public class PaintDefaults
{
    public static final String DEFAULT_TEXT = "WARNING";
}
