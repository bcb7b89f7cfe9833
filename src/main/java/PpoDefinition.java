/**
 * One line of the PPO definitions file: {name;crossName;min;max;format;unit;writeAddress}
 */
public class PpoDefinition extends PpoSelection
{
    /**
     * Markers of the definitions file: each entry sits between { and } with ; between its fields.
     */
    public static final String PREFIX_HEADER = "#";
    public static final String LINE_START = "{";
    public static final String LINE_END = "}";
    public static final String DELIMITER = ";";

    /**
     * Empty by default; DataServer uses the cross name and the write address only when they are
     * non-empty, and otherwise falls back to the name.
     */
    public String crossName = "";
    public String minVal = "";
    public String maxVal = "";
    public String format = "";
    public String unit = "";
    public String writeAddress = "";

    public void setCrossName(String crossName)
    {
        this.crossName = crossName;
    }

    public void setMinVal(String minVal)
    {
        this.minVal = minVal;
    }

    public void setMaxVal(String maxVal)
    {
        this.maxVal = maxVal;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public void setWriteAddress(String writeAddress)
    {
        this.writeAddress = writeAddress;
    }
}
