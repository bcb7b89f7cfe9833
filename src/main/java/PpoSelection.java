/**
 * What an object is bound to: a PPO of the controller, a local variable, a macro or a literal.
 */
public class PpoSelection
{
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PPO = 1;
    public static final int TYPE_MAIN = 2;
    public static final int TYPE_WARNING = 3;
    public static final int TYPE_EMPTY = 4;

    public static final String KIND_PPO = "PPO";
    public static final String KIND_LOCAL = "LOCAL";
    public static final String KIND_MACRO = "MACRO";

    public String name = "";
    public int selectionType = TYPE_NONE;
    public String selectionSource = "";
    public String kind = "";
    public String macroName = "";

    /**
     * Literals give their name; local variables come from the variable store, the others from the
     * values received from the controller.
     */
    public String getValue()
    {
        if (isLiteral())
        {
            return name;
        }
        if (kind.equals(KIND_LOCAL))
        {
            return AppState.variableStore.getValue(name);
        }
        Object value = AppState.teqDataMap.get(kind.equals(KIND_MACRO) ? macroName : name);
        return value == null ? "" : value.toString();
    }

    public void setValue(String v)
    {
        try
        {
            if (isLiteral())
            {
                return;
            }
            if (kind.equals(KIND_LOCAL))
            {
                AppState.variableStore.setValue(name, v);
                return;
            }
            AppState.teqDataMap.put(name, v);
            AppState.dataServer.writeValue(name, v);
        }
        catch (Exception e)
        {
            System.out.println("! Exception in PpoSelection.setValue() " + name + " " + e.toString());
        }
    }

    private boolean isLiteral()
    {
        return selectionType == TYPE_NONE || selectionType == TYPE_EMPTY || selectionType == TYPE_WARNING;
    }

    /**
     * An empty selection is true, else a value "true" or a number other than 0.
     */
    public boolean isTrue()
    {
        if (selectionType == TYPE_EMPTY || name.length() == 0)
        {
            return true;
        }
        String v = getValue().trim();

        if (v.equalsIgnoreCase("true"))
        {
            return true;
        }
        try
        {
            return Double.parseDouble(v) != 0;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Reads a selection of a picture file: PPO:name, LOCAL:name, MACRO:name, TEXT:literal or
     * nothing. The PPOs and macros are asked of the controller with the picture being built.
     */
    public static PpoSelection parse(String text)
    {
        PpoSelection s = new PpoSelection();
        int colon = text.indexOf(':');
        String prefix = colon < 0 ? "" : text.substring(0, colon);
        String rest = text.substring(colon + 1);

        if (text.trim().length() == 0)
        {
            s.selectionType = TYPE_EMPTY;
            return s;
        }
        s.name = rest;

        if (prefix.equals(KIND_PPO) || prefix.equals(KIND_LOCAL) || prefix.equals(KIND_MACRO))
        {
            s.selectionType = TYPE_PPO;
            s.kind = prefix;
            if (prefix.equals(KIND_MACRO))
            {
                s.macroName = rest;
            }
            if (! prefix.equals(KIND_LOCAL))
            {
                AppState.currentProps.put(rest, rest);
            }
        }
        return s;
    }
}
