/*
 * Keeps WarningDefs in order and reads them by index.
 */
import java.util.Vector;

public class WarningDefList
{
    public Vector items = new Vector();

    public int count()
    {
        return items.size();
    }

    public WarningDefs entryAt(int i)
    {
        return (WarningDefs) items.elementAt(i);
    }
}
