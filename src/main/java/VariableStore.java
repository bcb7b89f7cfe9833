import java.util.Hashtable;

/**
 * The local variables of the applet: text values by name.
 */
public class VariableStore
{
    private Hashtable values = new Hashtable();

    /**
     * defines a variable
     */
    public void putValue(String name, String value)
    {
        values.put(name, value);
    }

    /**
     * changes a variable
     */
    public void setValue(String name, String value)
    {
        values.put(name, value);
    }

    /**
     * returns "" for an unknown name
     */
    public String getValue(String name)
    {
        Object value = values.get(name);
        return value == null ? "" : (String) value;
    }

    public boolean hasValue(String name)
    {
        return values.containsKey(name);
    }
}
