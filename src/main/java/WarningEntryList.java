/*
 * Keeps WarningEntry items in order and reads them by index.
 */
import java.util.Vector;

public class WarningEntryList
{
    public Vector items = new Vector();

    public int count()
    {
        return items.size();
    }

    public WarningEntry entryAt(int i)
    {
        return (WarningEntry) items.elementAt(i);
    }
}
