/**
 * An offline alarm list: on its command its history is loaded into its target.
 */
public class OfflineAlarmList
{
    public PpoSelection source = new PpoSelection();
    public PpoSelection enabled = null;
    public PpoSelection history = new PpoSelection();
    public int state = 0;

    /**
     * null takes its own history and target; returns 1 while there was work to do
     */
    public int load(PpoSelection from, PpoSelection to)
    {
        if (from == null)
        {
            from = history;
        }
        if (to == null)
        {
            to = enabled;
        }
        if (state == 1)
        {
            to.setValue(from.getValue());
            state = 3;
            return 1;
        }
        if (state == 4)
        {
            state = 5;
            return 1;
        }
        return 0;
    }
}
