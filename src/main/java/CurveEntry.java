/**
 * A curve of a picture and the value it shows.
 */
public class CurveEntry
{
    public PpoSelection value = new PpoSelection();
    public TrendCurve curve = new TrendCurve();
    public int pictureNr = 0;

    /**
     * An online curve samples its value while its picture is shown, keeping as many points as it
     * is wide.
     */
    public void refreshPoints()
    {
        if (! curve.isLoaded())
        {
            return;
        }
        try
        {
            curve.points.addElement(Double.valueOf(value.getValue().trim()));

            while (curve.points.size() > curve.width)
            {
                curve.points.removeElementAt(0);
            }
        }
        catch (NumberFormatException e)
        {
        }
    }
}
