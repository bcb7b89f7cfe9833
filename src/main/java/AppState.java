/*
 * Holds the running applet's state as static fields shared by the applet, its pictures and their
 * objects, plus helpers that work on it. setCurrentPicture calls mainApplet.deleteNotNeededObjects
 * while the old number is still current, stores the new number and then calls refreshOrderList.
 * getPropertiesToSend builds the names to ask of the controller from the loaded pictures' sets
 * plus extraProps, which registerPpo fills. showMessage, setCurrentPicture, pictureNrOf and
 * getPropertiesToSend all reach through mainApplet, so it must be set before they can do their
 * work.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * State of the running applet, shared by the applet, its pictures and their objects.
 */
public class AppState
{
    public static Applet applet = null;
    public static IMaster mainApplet = null;
    public static IMaster runtimeApplet = null;
    public static boolean runtimeReady = false;
    public static Frame appFrame = null;
    public static Window activeWindow = null;
    public static Object selectedObject = null;

    public static VariableStore variableStore = null;
    public static DataServer dataServer = null;
    public static RuntimeConfig config = new RuntimeConfig();
    public static IButtonP painter = null;
    public static HashMap macroExtCache = new HashMap();

    public static Properties currentProps = new Properties();
    public static Properties pictureProps = new Properties();
    public static Properties teqParams = new Properties();
    public static Properties extraProps = new Properties();
    public static Properties saiaCurves = new Properties();
    public static Properties offlineAlarmLists = new Properties();
    public static Properties curveMap = new Properties();
    public static Properties alarmNames = new Properties();
    public static Properties curveNames = new Properties();
    public static Hashtable teqPropertyMap = new Hashtable();
    /**
     * Values from the controller keyed by PPO or macro name; DataServer fills it, and
     * AlarmingMacroExtStandard tests it to learn whether its macro has been answered.
     */
    public static Hashtable teqDataMap = new Hashtable();
    public static Hashtable ppoDefinitions = new Hashtable();
    public static Hashtable htmlTagsMap = new Hashtable();
    public static Hashtable staticTagsMap = new Hashtable();
    public static Vector teqList = new Vector();

    public static String appletName = null;
    public static String projectName = null;
    public static String messageText = "";
    /**
     * Starts at 0; showMessage and the warning button set 1 to show the warning button or 2 to
     * open the message box.
     */
    public static int viewState = 0;
    public static int buttonIndex = 0;
    /**
     * Largest number of names DataServer.sendProperties puts in one request; a value below 1 is
     * used as 1.
     */
    public static int orderListMaxSize = 1000;
    public static int ppoBaseA = 48;
    public static int ppoBaseB = 103;
    public static int mouseClickX = -1;
    public static int mouseClickY = -1;
    public static int defaultDateTimeDisplayMode = 3;
    public static int dateTimeModeConst = 3;
    public static int dateTimeDisplayMode = defaultDateTimeDisplayMode;

    public static boolean inInitDraw = false;
    public static boolean running = true;
    public static boolean appletDisabled = false;
    public static boolean stopped = false;
    public static boolean debugMode = false;
    public static boolean drawTeqsAtInit = true;
    public static boolean mirrorReady = false;

    public static long lastUserActivity = 0;
    public static long lastBlinkTime = 0;
    public static long lastCurveUpdate = 0;

    public static final String errorPrefix = "Missing HTML parameter [ ";
    public static final String loadErrorKey = "Error while loading picture file:";
    public static final String viewNotFoundKey = "Picture to show not found:";
    public static final String inactivityCounterKey = "InactivityCounter";
    public static final String inactivitySecondsKey = "InactivitySeconds";
    public static final String blinkKey = "Blink";
    public static final String autoIncrementKey = "AutoIncrement";
    public static final String messageBoxKey = "MessageBox";
    public static final String messageBoxDefault = "";
    public static final String mainTeqKey = "MainTEQName";
    public static final String dateTimeModeParam = "DateTimeMode_PM_AM";
    public static final String macroPrefix = "MACRO.";
    public static final String alarmMacroPrefix = "ALARM.";
    public static final String extMacroPrefix = "EXT.";

    /**
     * -1 means no picture is current yet, so the first setCurrentPicture call with any number of 0
     * or more goes through.
     */
    private static int currentPictureNr = -1;
    private static int loadingPictureNr = 0;

    /**
     * Queues a message for the message box. State 1 shows the warning button, 2 opens the box.
     */
    public static void showMessage(String text, int state)
    {
        try
        {
            System.out.println(text);
            // The text is printed first, so it is still seen when mainApplet is null; the
            // exception from this line then leaves messageText and viewState unchanged.
            mainApplet.pendingMessages.addElement(text);
            messageText += text + "\r\n";

            // Once the box is open a later message cannot drop it back; viewState 2 with state 1
            // stays 2, while viewState 0 with state 1 becomes 1.
            if (viewState != 2)
            {
                viewState = state;
            }
        }
        catch (Exception e)
        {
            System.out.println("! Exception in AppState.showMessage() " + e.toString());
        }
    }

    public static void setCurrentPicture(int nr)
    {
        if (nr == currentPictureNr)
        {
            return;
        }
        // Old objects are deleted while currentPictureNr still holds the previous number; the
        // order list is rebuilt only after the new number is stored.
        mainApplet.deleteNotNeededObjects();
        currentPictureNr = nr;
        mainApplet.refreshOrderList();
    }

    public static int getCurrentPictureNr()
    {
        return currentPictureNr;
    }

    /**
     * The number of a picture by file name, ignoring case and a trailing ".teq"; -1 when unknown.
     */
    public static int pictureNrOf(String name)
    {
        if (name == null || name.trim().length() == 0)
        {
            return -1;
        }
        // The wanted name and every key both pass through stripTeq, so "Main.TEQ" matches a key
        // "main.teq" or "main".
        String wanted = stripTeq(name);
        java.util.Enumeration keys = mainApplet.teqNameToNr.keys();

        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();

            if (stripTeq(key).equals(wanted))
            {
                // The map holds numbers as strings and they are parsed here; the first matching
                // key found ends the search.
                return Integer.parseInt((String) mainApplet.teqNameToNr.get(key));
            }
        }
        return -1;
    }

    private static String stripTeq(String name)
    {
        // The name is trimmed and lowercased before the suffix test, so " A.TEQ " becomes "a";
        // only one trailing ".teq" is removed.
        String n = name.trim().toLowerCase();
        return n.endsWith(".teq") ? n.substring(0, n.length() - 4) : n;
    }

    public static void setLoadingPictureNr(int nr)
    {
        loadingPictureNr = nr;
    }

    public static int getLoadingPictureNr()
    {
        return loadingPictureNr;
    }

    /**
     * The order list: every PPO of the loaded pictures (only the current one in order per view
     * mode) and the extra registered ones.
     */
    public static Properties getPropertiesToSend()
    {
        Properties props = new Properties();

        try
        {
            // Each loaded picture is a Vector whose element at index 2, when present, is that
            // picture's Properties of names.
            Vector pictures = mainApplet.loadedPictures;

            for (int i = 0; i < pictures.size(); i++)
            {
                // With orderPerView only the picture at index currentPictureNr is used; while none
                // is current (-1), only extraProps reach the result.
                if (mainApplet.orderPerView && i != currentPictureNr)
                {
                    continue;
                }
                Vector pictureSet = (Vector) pictures.elementAt(i);

                if (pictureSet != null && pictureSet.size() > 2 && pictureSet.elementAt(2) != null)
                {
                    props.putAll((Properties) pictureSet.elementAt(2));
                }
            }
            props.putAll(extraProps);
        }
        catch (Exception e)
        {
            // On an exception the names gathered so far are still returned.
            System.out.println("! Exception in AppState.getPropertiesToSend() " + e.toString());
        }
        return props;
    }

    /**
     * The name is stored as its own value, as in the picture sets, and getPropertiesToSend merges
     * it in whichever picture is current.
     */
    public static void registerPpo(String name)
    {
        extraProps.put(name, name);
    }

    public static long nowMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * Draws width nested rectangles inside the area: style 0 flat, any other raised.
     */
    public static void drawBorder(Graphics g, int x, int y, int w, int h, Color c, int style, int width)
    {
        // Pass i moves all four edges in by i pixels; x=10, w=20, width=2 draws the left edge at
        // 10 and 11 and the right edge at 29 and 28.
        for (int i = 0; i < width; i++)
        {
            int l = x + i;
            int t = y + i;
            int r = x + w - 1 - i;
            int b = y + h - 1 - i;

            // A raised border draws the top and left edges lighter and the bottom and right edges
            // darker; style 0 draws all four in c.
            g.setColor(style == 0 ? c : c.brighter());
            g.drawLine(l, t, r, t);
            g.drawLine(l, t, l, b);
            g.setColor(style == 0 ? c : c.darker());
            g.drawLine(l, b, r, b);
            g.drawLine(r, t, r, b);
        }
    }
}
