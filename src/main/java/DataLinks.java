/**
 * The lists a list object hands on once it is loaded.
 */
public class DataLinks
{
    public WarningDefList warningDefList = null;
    public WarningEntryList warningEntryList = null;
    public ColumnModel columnModel = null;
}
