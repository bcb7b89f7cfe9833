/*
 * Parses a picture file, line by line, as key=value pairs: the background colour, painter objects,
 * trend curves and offline alarm lists. Blank lines, lines starting with "#" and lines without "="
 * are skipped. An object line hands the same stream to the new object's loadFrom, which reads on
 * from it before parsing resumes. Curves and alarm lists are also registered in shared AppState
 * maps, where other code finds them by file name or command name. A line that fails is reported,
 * and parsing continues with the next line.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * What one picture file holds: its background, its objects, curves and offline alarm lists.
 */
public class Teq
{
    /**
     * The file name is the key for online curves and appears in load error messages.
     */
    private String name;
    PaintStyle style = new PaintStyle();
    Vector objects = new Vector();
    Vector curves = new Vector();
    Vector alarmLists = new Vector();

    public Teq(String name, DataInputStream in) throws IOException
    {
        this.name = name;
        String line;

        // Reading runs to the end of the stream; the caller owns the stream and closes it.
        while ((line = in.readLine()) != null)
        {
            int eq = line.indexOf('=');

            if (line.trim().length() == 0 || line.startsWith("#") || eq < 0)
            {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();

            try
            {
                if (key.equals("background"))
                {
                    style.setBackground(MPainter.parseColor(value));
                }
                else if (key.equals("object"))
                {
                    readObject(value, in);
                }
                else if (key.equals("curve"))
                {
                    readCurve(value.split(";", -1));
                }
                else if (key.equals("alarms"))
                {
                    // The fields are source;history;enabled, for example
                    // "PPO:ACmd;PPO:AHist;PPO:ATarget". A limit of -1 keeps empty trailing fields,
                    // so p[2] exists for "a;b;". Fewer than three fields throws, and the catch
                    // below reports it.
                    String[] p = value.split(";", -1);
                    OfflineAlarmList list = new OfflineAlarmList();
                    list.source = PpoSelection.parse(p[0]);
                    list.history = PpoSelection.parse(p[1]);
                    // An empty third field leaves enabled null.
                    list.enabled = p[2].trim().length() > 0 ? PpoSelection.parse(p[2]) : null;
                    alarmLists.addElement(list);
                    // A second list with the same source replaces the first in the map, but both
                    // stay in alarmLists.
                    AppState.offlineAlarmLists.put(list.source.name, list);
                }
            }
            catch (Exception e)
            {
                // Any exception aborts only this line; the file goes on loading.
                System.out.println("! Exception in Teq() " + name + " " + line + " " + e.toString());
                AppState.showMessage(AppState.loadErrorKey + " " + name + " " + line, 1);
            }
        }
    }

    private void readObject(String className, DataInputStream in) throws Exception
    {
        MPainter object;

        try
        {
            // The value names the class, which is built through its no-argument constructor.
            object = (MPainter) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            // the lines of an object that can't be made are passed over
            String line;
            // Lines up to and including "end" are consumed so they are not parsed as keys; the
            // rethrow lets the constructor report the line.
            while ((line = in.readLine()) != null && ! line.trim().equals("end"))
            {
            }
            throw e;
        }
        object.loadFrom(in);
        objects.addElement(object);
    }

    /**
     * The fields are command;value;x,y,width,height;colour, for example
     * ";PPO:T;0,0,50,20;255,0,0".
     */
    private void readCurve(String[] p)
    {
        CurveEntry entry = new CurveEntry();
        TrendCurve curve = new TrendCurve();
        // Fewer than four numbers in the rectangle throws, and the constructor's catch reports it.
        String[] r = p[2].split(",");

        curve.selection = PpoSelection.parse(p[0]);
        curve.x = Integer.parseInt(r[0].trim());
        curve.y = Integer.parseInt(r[1].trim());
        curve.width = Integer.parseInt(r[2].trim());
        curve.height = Integer.parseInt(r[3].trim());
        curve.color = MPainter.parseColor(p[3]);
        entry.curve = curve;
        entry.value = PpoSelection.parse(p[1]);
        entry.pictureNr = AppState.getLoadingPictureNr();
        curves.addElement(entry);

        // online curves are kept under the file name, offline ones under their command
        boolean online = p[0].trim().length() == 0;
        // For example, "curve=;PPO:T" is listed under the file name "Main.teq", while
        // "curve=PPO:Cmd;PPO:Hist" is listed under "Cmd".
        Properties map = online ? AppState.curveMap : AppState.saiaCurves;
        String key = online ? name : curve.selection.name;
        Vector list = (Vector) map.get(key);

        // There is one list per key, and entries are appended, so indexes follow the order in
        // which files and lines were read.
        if (list == null)
        {
            list = new Vector();
            map.put(key, list);
        }
        list.addElement(entry);
    }

    public String getName()
    {
        return name;
    }
}
