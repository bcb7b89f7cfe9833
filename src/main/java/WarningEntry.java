/**
 * An entry of a list object or of the warning table.
 */
public class WarningEntry
{
    public static final int KIND_WARNING = 0;
    public static final int KIND_EMPTY_1 = 1;
    public static final int KIND_EMPTY_2 = 2;
    public static final int KIND_EMPTY_3 = 3;
    public static final String TYPE_ALARM = "ALARM";
    public static final String TYPE_EVENT = "EVENT";

    public int kind;
    public String type = "";
    public PpoSelection field = new PpoSelection();
    public PpoSelection value = new PpoSelection();

    public WarningEntry(int kind)
    {
        this.kind = kind;
    }
}
