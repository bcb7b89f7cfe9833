/*
 * Reads and writes named values through a SOAP 1.1 web service over HTTP POST, at the configured
 * address resolved against the applet's document base. read sends one Items element per name,
 * parses the answer and maps each ItemName to the text of its first Value. write sends a single
 * item with its value. Both go through call, which builds the envelope, posts it and returns the
 * root of the parsed response. configure sets the shared enabled flag from a parameter.
 */
import java.applet.Applet;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the controller's values through the XML OPC web service (SOAP 1.1).
 */
public class SoapInterface
{
    public static boolean enabled = false;

    /**
     * This namespace is used for the request element and is also the prefix of the SOAPAction
     * header.
     */
    static final String NS = "http://opcfoundation.org/webservices/XMLDA/1.0/";

    /**
     * on when the parameter is "on" and a web service address is given
     */
    public static void configure(String param)
    {
        // The parameter is compared without regard to case, and a null parameter leaves the flag
        // off.
        enabled = param != null && param.equalsIgnoreCase("on") && IMaster.webServiceAddress.length() > 0;
    }

    public static Vector read(Applet applet, Vector names) throws Exception
    {
        StringBuffer items = new StringBuffer();

        for (int i = 0; i < names.size(); i++)
        {
            // Names are escaped so that a quote or ampersand in a name keeps the attribute well
            // formed.
            items.append("<Items ItemName=\"").append(escape((String) names.elementAt(i))).append("\"/>");
        }
        // "*" matches Items in any namespace, which works only because the parser is namespace
        // aware.
        NodeList answers = call(applet, "Read", items.toString()).getElementsByTagNameNS("*", "Items");
        Hashtable values = new Hashtable();

        for (int i = 0; i < answers.getLength(); i++)
        {
            Element item = (Element) answers.item(i);
            NodeList value = item.getElementsByTagNameNS("*", "Value");
            // An answer item without a Value child is stored as "". If an ItemName comes back
            // twice, the later value wins.
            values.put(item.getAttribute("ItemName"), value.getLength() > 0 ? value.item(0).getTextContent() : "");
        }
        Vector result = new Vector();

        // The result follows the order of names, not the order of the response. Names the response
        // lacks give "", so the result has exactly names.size() entries.
        for (int i = 0; i < names.size(); i++)
        {
            Object v = values.get(names.elementAt(i));
            result.addElement(v == null ? "" : v);
        }
        return result;
    }

    public static void write(Applet applet, String name, String value) throws Exception
    {
        call(applet, "Write", "<Items ItemName=\"" + escape(name) + "\"><Value>" + escape(value) + "</Value></Items>");
    }

    private static Element call(Applet applet, String action, String items) throws Exception
    {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + " xmlns=\"" + NS + "\"><ItemList>" + items + "</ItemList></" + action + ">"
                + "</soap:Body></soap:Envelope>";
        HttpURLConnection con = (HttpURLConnection) new URL(applet.getDocumentBase(), IMaster.webServiceAddress).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // For example, a read gets the quoted namespace with "Read" appended.
        con.setRequestProperty("SOAPAction", "\"" + NS + action + "\"");
        OutputStream out = con.getOutputStream();
        out.write(envelope.getBytes("UTF-8"));
        // The body is fully written and closed before the response is read. An HTTP error status
        // makes getInputStream throw, and that exception passes to the caller.
        out.close();

        if (DataServer.debug)
        {
            System.out.println("SoapInterface " + envelope);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required by the getElementsByTagNameNS lookups in read.
        factory.setNamespaceAware(true);
        InputStream in = con.getInputStream();
        Element answer = factory.newDocumentBuilder().parse(in).getDocumentElement();
        in.close();
        return answer;
    }

    private static String escape(String s)
    {
        // The ampersand is replaced first, so the ampersands of the entities added by the later
        // replacements are not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
