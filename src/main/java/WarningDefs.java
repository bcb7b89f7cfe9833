/**
 * A definition of a list object: what its selection writes to which target, under which condition.
 */
public class WarningDefs
{
    /**
     * These match the first field of definitions such as "def=INDEX;;PPO:Idx" or
     * "def=COLUMN;;PPO:Col;TEXT:1".
     */
    public static final String TYPE_INDEX = "INDEX";
    public static final String TYPE_COLUMN_ITEM = "COLUMN";
    public static final String TYPE_ROW_ITEM = "ROW";
    public static final String RUNTIME_SCRIPT_ID = "RUNTIME";
    public static final String defaultAction = "DEFAULT";
    public static final String warningKey = "WARNING";
    public static final String warningText = "Warning";

    public String type;
    public String caption;
    /**
     * This is the second field of a definition; in the tests, the target is not written while it
     * reads 0 or is empty.
     */
    public PpoSelection condition = new PpoSelection();
    public PpoSelection target = new PpoSelection();
    /**
     * This is the fourth field; for example, TEXT:1 picks the second cell of the selected row.
     */
    public PpoSelection columnParam = new PpoSelection();
    public PpoSelection title = new PpoSelection();
    public PpoSelection text = new PpoSelection();

    public WarningDefs(String type, String caption)
    {
        this.type = type;
        this.caption = caption;
    }
}
