/*
 * Base for picture objects that fills its public fields from a picture file by reflection.
 * loadFrom reads key=value lines until "end" or the end of the stream. Lines keyed def and entry
 * add warning definitions and entries, and any other key sets the public field of that name,
 * converted by its type. Bad lines are reported and skipped. The other methods are defaults: paint
 * draws nothing, and the mouse and first-paint hooks return 0.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Base of the objects of a picture. Its fields are read from the picture file as key=value lines,
 * the keys being the field names, up to a line "end".
 */
public class MPainter
{
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public int borderStyle = 0;
    public int borderWidth = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int offsetWidth = 0;
    public int offsetHeight = 0;
    public int refreshInterval = 0;

    public Color backColor = Color.white;
    public Color foreColor = Color.black;
    public PpoSelection connectedPillar = null;
    public String presetSelection = "";
    public Component parentComponent = null;

    public boolean AddBorders = false;
    public boolean AddCaption1 = false;
    public boolean FlagInvisibleObject = false;
    public boolean ShowBorders_3 = false;
    public boolean ShowHL_5 = false;
    public boolean ShowSB_4 = false;
    public boolean ShowVL_6 = false;
    public boolean multiSelect = false;
    public boolean transformMenuText = false;
    public boolean wideScrollBar = false;
    public boolean designMode = false;
    public boolean inputLocked = false;
    public boolean runFlagDinamicalyHidden = false;

    public ColumnModel columnModel = new ColumnModel();
    public WarningDefList warningDefList = new WarningDefList();
    public WarningEntryList warningEntryList = new WarningEntryList();

    public void loadFrom(DataInputStream stream) throws IOException
    {
        String line;

        // Reading stops at a line that is "end" after trimming, or at the end of the stream; the
        // "end" line is consumed.
        while ((line = stream.readLine()) != null && ! line.trim().equals("end"))
        {
            try
            {
                int eq = line.indexOf('=');

                // A # counts only as the very first character, with no space before it.
                if (line.trim().length() == 0 || line.startsWith("#") || eq < 0)
                {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                // The limit -1 keeps trailing empty parts, so "a;;" gives three parts.
                String[] parts = value.split(";", -1);

                if (key.equals("def"))
                {
                    // def lines read name;condition;target;column; a missing part parses as an
                    // empty selection, and the first part is passed as both constructor arguments.
                    WarningDefs def = new WarningDefs(parts[0], parts[0]);
                    def.condition = PpoSelection.parse(parts.length > 1 ? parts[1] : "");
                    def.target = PpoSelection.parse(parts.length > 2 ? parts[2] : "");
                    def.columnParam = PpoSelection.parse(parts.length > 3 ? parts[3] : "");
                    warningDefList.items.addElement(def);
                }
                else if (key.equals("entry"))
                {
                    // entry lines read type;field and always make an entry of the warning kind.
                    WarningEntry entry = new WarningEntry(WarningEntry.KIND_WARNING);
                    entry.type = parts[0];
                    entry.field = PpoSelection.parse(parts.length > 1 ? parts[1] : "");
                    warningEntryList.items.addElement(entry);
                }
                else
                {
                    // The key "value" maps onto connectedPillar; any other key must exactly match
                    // a public field name, case included, or getField throws and the line is
                    // reported.
                    Field f = getClass().getField(key.equals("value") ? "connectedPillar" : key);
                    Class type = f.getType();

                    if (type == int.class)
                    {
                        // An int that does not parse also ends in the catch below.
                        f.setInt(this, Integer.parseInt(value));
                    }
                    else if (type == boolean.class)
                    {
                        // Any text other than true, in any case, gives false.
                        f.setBoolean(this, value.equalsIgnoreCase("true"));
                    }
                    else if (type == Color.class)
                    {
                        f.set(this, parseColor(value));
                    }
                    else if (type == PpoSelection.class)
                    {
                        f.set(this, PpoSelection.parse(value));
                    }
                    else
                    {
                        f.set(this, value);
                    }
                }
            }
            catch (Exception e)
            {
                System.out.println("! Exception in MPainter.loadFrom() " + line + " " + e.toString());
                // Each bad line is printed and also queued as a message with state 1; reading then
                // continues with the next line.
                AppState.showMessage(AppState.loadErrorKey + " " + line, 1);
            }
        }
    }

    /**
     * a colour written as r,g,b
     */
    static Color parseColor(String text)
    {
        // Needs at least three comma-separated integers, and extra parts are ignored; "255, 0,
        // 128" gives that colour, and a value outside 0..255 throws.
        String[] c = text.split(",");
        return new Color(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
    }

    /**
     * draws nothing of its own
     */
    public void paint(Graphics g, int x, int y, int width, int height, Color backgroundColor, Color textColor,
            boolean paintHatchesAvailable, boolean paintHatches, Component parentComp, int sa, int borderStyle, int borderWidth)
    {
    }

    public int handleMousePress(int x, int y)
    {
        // A press is handed to runtimeMouseDown, so overriding that method changes press handling.
        return runtimeMouseDown(x, y);
    }

    public int runtimeMouseDown(int x, int y)
    {
        return 0;
    }

    public int runtimeMouseUp(int x, int y)
    {
        return 0;
    }

    public int requestFirstPaint()
    {
        return 0;
    }

    public void reset()
    {
        // Only the parent component is dropped; loaded fields keep their values.
        parentComponent = null;
    }

    public int getTypeID()
    {
        return 1;
    }

    public int getPainterTypeID()
    {
        return 1;
    }

    public int getPainterVersionNumber()
    {
        return 1;
    }

    public int getClassVersionNumber()
    {
        return 1;
    }
}
