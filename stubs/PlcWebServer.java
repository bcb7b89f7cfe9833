// Stand-in for the web server of the machine's controller (PLC): serves the picture
// files of a folder, answers readValues / writeValue and a small OPC XML-DA SOAP endpoint.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves a folder over HTTP on the loopback address: GET requests return files under the folder,
 * and other requests to readValues, writeValue and soap read or change an in-memory map of named
 * values, seeded from the name=value lines of plc-values.txt. Every write goes through store,
 * which also appends name=value to the writes list and prints it. readValues takes URL-encoded
 * names one per line and answers with their encoded values in the same order, in the request's
 * charset or else ISO-8859-1. The SOAP endpoint answers Read and Write operations. Unknown names
 * read as an empty string. Requests run on a pool of four threads, and each exchange is closed
 * after its reply.
 */
public class PlcWebServer
{
    static final String OPC_NS = "http://opcfoundation.org/webservices/XMLDA/1.0/";
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope"
        + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    static final String TAIL = "</soap:Body></soap:Envelope>";

    public final Map<String,String> values = new ConcurrentHashMap<String,String>();
    public final List<String> writes = Collections.synchronizedList(new ArrayList<String>());
    File folder;
    HttpServer server;
    ExecutorService pool;

    public PlcWebServer(File folder, int port) throws IOException
    {
        this.folder = folder;
        File f = new File(folder, "plc-values.txt");
        if (f.isFile())
        {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
            {
                int i = line.indexOf('=');
                if (line.trim().length() == 0 || line.startsWith("#") || i < 0)
                    continue;
                values.put(line.substring(0, i), line.substring(i + 1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
        pool.shutdownNow();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET"))
                getFile(ex, path);
            else if (path.equals("/cgi-bin/readValues"))
                readValues(ex);
            else if (path.equals("/cgi-bin/writeValue"))
                writeValue(ex);
            else if (path.equals("/soap"))
                soap(ex);
            else
                send(ex, 404, "text/plain", "Not found".getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("Error: " + e).getBytes());
        }
        ex.close();
    }

    void getFile(HttpExchange ex, String path) throws IOException
    {
        File f = new File(folder, path);
        if (path.contains("..") || !f.isFile())
        {
            send(ex, 404, "text/plain", ("Not found: " + path).getBytes());
            return;
        }
        String type = Files.probeContentType(f.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    void readValues(HttpExchange ex) throws IOException
    {
        String cs = charset(ex);
        Charset c = Charset.forName(cs);
        StringBuffer sb = new StringBuffer();
        for (String line : new String(ex.getRequestBody().readAllBytes(), c).split("\r?\n"))
            if (line.length() > 0)
                sb.append(URLEncoder.encode(values.getOrDefault(URLDecoder.decode(line, c), ""), c)).append("\n");
        send(ex, 200, "text/plain; charset=" + cs, sb.toString().getBytes(c));
    }

    void writeValue(HttpExchange ex) throws IOException
    {
        Charset c = Charset.forName(charset(ex));
        String body = new String(ex.getRequestBody().readAllBytes(), c).trim();
        int i = body.indexOf('=');
        if (i < 0)
            throw new IOException("no '=' in " + body);
        store(URLDecoder.decode(body.substring(0, i), c), URLDecoder.decode(body.substring(i + 1), c));
        send(ex, 200, "text/plain", "OK".getBytes());
    }

    void soap(HttpExchange ex) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
        NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
        Node op = bodies.getLength() > 0 ? bodies.item(0).getFirstChild() : doc.getDocumentElement();
        while (op != null && op.getNodeType() != Node.ELEMENT_NODE)
            op = op.getNextSibling();
        if (op == null)
            throw new IOException("empty SOAP body");
        NodeList items = ((Element) op).getElementsByTagNameNS("*", "Items");
        StringBuffer sb = new StringBuffer(HEAD);
        if (op.getLocalName().equals("Read"))
        {
            sb.append("<ReadResponse xmlns=\"" + OPC_NS + "\"><RItemList>");
            for (int i = 0; i < items.getLength(); i++)
            {
                String name = ((Element) items.item(i)).getAttribute("ItemName");
                sb.append("<Items ItemName=\"" + esc(name) + "\"><Value>" + esc(values.getOrDefault(name, "")) + "</Value></Items>");
            }
            sb.append("</RItemList></ReadResponse>");
        }
        else if (op.getLocalName().equals("Write"))
        {
            for (int i = 0; i < items.getLength(); i++)
            {
                Element item = (Element) items.item(i);
                NodeList v = item.getElementsByTagNameNS("*", "Value");
                store(item.getAttribute("ItemName"), v.getLength() > 0 ? v.item(0).getTextContent() : "");
            }
            sb.append("<WriteResponse xmlns=\"" + OPC_NS + "\"/>");
        }
        else
            throw new IOException("unknown SOAP operation " + op.getLocalName());
        sb.append(TAIL);
        send(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    void store(String name, String value)
    {
        values.put(name, value);
        writes.add(name + "=" + value);
        System.out.println("PlcWebServer write " + name + "=" + value);
    }

    static String charset(HttpExchange ex)
    {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        if (i < 0)
            return "ISO-8859-1";
        String cs = type.substring(i + 8).split(";")[0].trim();
        return cs.replace("\"", "");
    }

    static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws Exception
    {
        File folder = new File(args[0]);
        PlcWebServer s = new PlcWebServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        s.start();
        System.out.println("PlcWebServer serving " + folder + " at http://127.0.0.1:" + s.getPort() + "/");
    }
}
