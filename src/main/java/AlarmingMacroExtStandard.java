import java.util.Vector;

/**
 * The alarm macro extension of a list object (created by FileViewerP by name).
 */
public class AlarmingMacroExtStandard extends AlarmingMacroExt
{
    private PpoSelection field = null;

    public void init(PpoSelection field)
    {
        this.field = field;
    }

    /**
     * the macro is asked of the controller
     */
    public void afterLoad()
    {
        AppState.registerPpo(field.macroName);
    }

    /**
     * Drops the selected rows at or past the row count; the list is drawn once the controller has
     * answered for the macro.
     */
    public boolean checkSelection(Vector selectedRows, Vector rows, boolean multiSelect)
    {
        int count = rows == null ? 0 : rows.size();

        for (int i = selectedRows.size() - 1; i >= 0; i--)
        {
            if (((Integer) selectedRows.elementAt(i)).intValue() >= count)
            {
                selectedRows.removeElementAt(i);
            }
        }
        return AppState.teqDataMap.containsKey(field.macroName);
    }
}
