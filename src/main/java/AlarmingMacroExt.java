import java.util.Vector;

/**
 * Extension of a list object whose entry names an alarm macro. The hooks with no work are empty.
 */
public abstract class AlarmingMacroExt
{
    public abstract void init(PpoSelection field);

    public void afterLoad()
    {
    }

    public void loadSettings()
    {
    }

    public void loadState()
    {
    }

    public void startRuntime()
    {
    }

    public void startMonitoring()
    {
    }

    public void startUpdates()
    {
    }

    public void setVisibleRowCount(int count)
    {
    }

    /**
     * Mends the selection against the rows; returns whether the list is to be drawn.
     */
    public abstract boolean checkSelection(Vector selectedRows, Vector rows, boolean multiSelect);
}
