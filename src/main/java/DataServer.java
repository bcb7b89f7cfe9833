/*
 * Exchanges values with the controller. sendProperties maps each name to its cross name, requests
 * the values in chunks and stores each answer in AppState.teqDataMap under the original name.
 * writeValue sends one value under its write address, or else its cross name. Both use
 * SoapInterface when it is enabled; otherwise they POST text to cgi-bin paths resolved against the
 * applet's document base, in UTF-8 or ISO-8859-1 as encodeSpecialChars chooses. Errors are printed
 * and not passed to callers.
 */
import java.applet.Applet;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads and writes the values of the controller through its web server, or through the XML OPC
 * web service when SoapInterface is on.
 */
public class DataServer
{
    public static boolean debug = false;
    /**
     * Selects UTF-8 instead of ISO-8859-1 for URL encoding and for the request and answer bodies.
     */
    public static boolean encodeSpecialChars = false;

    private Applet applet;

    public DataServer(Applet applet)
    {
        this.applet = applet;
    }

    /**
     * Asks the controller for the values of the given names, in chunks of at most
     * AppState.orderListMaxSize, and stores the answers in AppState.teqDataMap.
     */
    public void sendProperties(String appletName, int period, Properties props)
    {
        try
        {
            Vector names = new Vector();
            Enumeration keys = props.keys();

            while (keys.hasMoreElements())
            {
                names.addElement(keys.nextElement());
            }
            // The chunk size is at least 1, so the loop always advances; 2500 names with a limit
            // of 1000 go out as 1000, 1000 and 500.
            int chunk = Math.max(1, AppState.orderListMaxSize);

            for (int start = 0; start < names.size(); start += chunk)
            {
                // part keeps the original names and wire their cross names in the same order, so
                // answer i belongs to part element i.
                Vector part = new Vector(names.subList(start, Math.min(names.size(), start + chunk)));
                Vector wire = new Vector();

                for (int i = 0; i < part.size(); i++)
                {
                    wire.addElement(crossName((String) part.elementAt(i)));
                }
                Vector answers = SoapInterface.enabled ? SoapInterface.read(applet, wire)
                        : readValues(appletName, period, wire);

                // Answers are matched by position; if fewer come back, the remaining names get no
                // new value, and extra answers are ignored.
                for (int i = 0; i < part.size() && i < answers.size(); i++)
                {
                    AppState.teqDataMap.put(part.elementAt(i), answers.elementAt(i));
                }
                // Set after each chunk, so it is already true once the first chunk has been
                // stored.
                AppState.mirrorReady = true;
            }
        }
        catch (Exception e)
        {
            // A failing chunk ends the loop; chunks stored before it stay in teqDataMap.
            System.out.println("! Exception in DataServer.sendProperties() " + e.toString());
        }
    }

    private Vector readValues(String appletName, int period, Vector names) throws Exception
    {
        String cs = charset();
        StringBuffer body = new StringBuffer();

        for (int i = 0; i < names.size(); i++)
        {
            // The body holds one URL-encoded name per line.
            body.append(URLEncoder.encode((String) names.elementAt(i), cs)).append("\n");
        }
        // String.valueOf turns a null applet name into the text "null" instead of failing the
        // encode.
        String query = "cgi-bin/readValues?applet=" + URLEncoder.encode(String.valueOf(appletName), cs) + "&period=" + period;
        BufferedReader reader = new BufferedReader(new InputStreamReader(post(query, body.toString()).getInputStream(), cs));
        Vector answers = new Vector();
        String line;

        // Each answer line is URL-decoded; the lines must come back in the order the names were
        // sent.
        while ((line = reader.readLine()) != null)
        {
            answers.addElement(URLDecoder.decode(line, cs));
        }
        reader.close();

        if (debug)
        {
            System.out.println("DataServer read " + names + " -> " + answers);
        }
        return answers;
    }

    /**
     * Writes a value to the controller, under the write address of its definition if it has one.
     */
    public void writeValue(String name, String value)
    {
        try
        {
            PpoDefinition def = (PpoDefinition) AppState.ppoDefinitions.get(name);
            // A definition's non-empty write address comes first, then its cross name, then the
            // plain name.
            String address = (def != null && def.writeAddress.length() > 0) ? def.writeAddress : crossName(name);
            if (SoapInterface.enabled)
            {
                SoapInterface.write(applet, address, value);
                return;
            }
            String cs = charset();
            HttpURLConnection con = post("cgi-bin/writeValue", URLEncoder.encode(address, cs) + "=" + URLEncoder.encode(value, cs));
            // The answer body is not read; opening the stream sends the request and waits for the
            // reply.
            con.getInputStream().close();

            if (debug)
            {
                System.out.println("DataServer write " + address + "=" + value + " -> " + con.getResponseCode());
            }
        }
        catch (Exception e)
        {
            System.out.println("! Exception in DataServer.writeValue() " + name + " " + e.toString());
        }
    }

    private String crossName(String name)
    {
        PpoDefinition def = (PpoDefinition) AppState.ppoDefinitions.get(name);
        // An empty cross name falls back to the name.
        return (def != null && def.crossName.length() > 0) ? def.crossName : name;
    }

    private String charset()
    {
        return encodeSpecialChars ? "UTF-8" : "ISO-8859-1";
    }

    private HttpURLConnection post(String path, String body) throws Exception
    {
        // The path is resolved against the applet's document base, so cgi-bin sits beside the
        // page.
        HttpURLConnection con = (HttpURLConnection) new URL(applet.getDocumentBase(), path).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/plain; charset=" + charset());
        OutputStream out = con.getOutputStream();
        // The body is encoded in the same charset that the Content-Type header names.
        out.write(body.getBytes(charset()));
        out.close();

        if (debug)
        {
            System.out.println("DataServer POST " + path + "\n" + body);
        }
        return con;
    }
}
