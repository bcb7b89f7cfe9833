// Stand-in for the web browser that hosts an applet: reads the <applet> tag and its
// <param>s from a page, creates the applet, puts it in a Frame and calls init() and start().

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike a browser's applet viewer, appletResize is ignored and showStatus prints to standard
 * output. Context calls other than getApplets (getImage, getAudioClip, showDocument and the rest)
 * give null, an empty enumeration or iterator, or nothing. isActive becomes true only after
 * start() returns, whereas Applet marks the applet active just before start is called.
 */
@SuppressWarnings({"deprecation", "removal"})
public class AppletHost
{
    static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    Applet applet;
    Frame frame;
    volatile boolean active = false;

    public static AppletHost open(URL page) throws Exception
    {
        String html;
        InputStream in = page.openStream();
        try
        {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        finally
        {
            in.close();
        }
        Matcher m = Pattern.compile("(?is)<applet\\b((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>").matcher(html);
        if (!m.find())
            throw new Exception("no <applet> tag in " + page);
        Map<String,String> tag = attributes(m.group(1));
        int end = html.toLowerCase().indexOf("</applet", m.end());
        String inner = html.substring(m.end(), end < 0 ? html.length() : end);
        Map<String,String> params = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
        Matcher p = Pattern.compile("(?is)<param\\b((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>").matcher(inner);
        while (p.find())
        {
            Map<String,String> a = attributes(p.group(1));
            if (a.get("name") != null)
                params.put(a.get("name"), a.get("value") == null ? "" : a.get("value"));
        }
        String code = tag.get("code");
        if (code == null)
            throw new Exception("no code attribute in <applet> of " + page);
        if (code.endsWith(".class"))
            code = code.substring(0, code.length() - 6);
        int w = Integer.parseInt(tag.get("width").trim());
        int h = Integer.parseInt(tag.get("height").trim());

        AppletHost host = new AppletHost();
        host.start((Applet) Class.forName(code).getDeclaredConstructor().newInstance(), page, params, w, h);
        return host;
    }

    void start(final Applet a, final URL page, final Map<String,String> params, int w, int h) throws Exception
    {
        applet = a;
        final URL codeBase = new URL(page, ".");
        final AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
            new Class<?>[] { AppletContext.class }, (proxy, method, args) ->
            {
                String n = method.getName();
                if (n.equals("showStatus"))
                    System.out.println("status: " + args[0]);
                else if (n.equals("getApplets"))
                    return Collections.enumeration(Collections.singletonList(a));
                else if (n.equals("toString"))
                    return "AppletHost context";
                else if (n.equals("hashCode"))
                    return System.identityHashCode(proxy);
                else if (n.equals("equals"))
                    return proxy == args[0];
                else if (method.getReturnType() == Enumeration.class)
                    return Collections.emptyEnumeration();
                else if (method.getReturnType() == Iterator.class)
                    return Collections.emptyIterator();
                return null;
            });
        a.setStub(new AppletStub()
        {
            public boolean isActive()
            {
                return active;
            }
            public URL getDocumentBase()
            {
                return page;
            }
            public URL getCodeBase()
            {
                return codeBase;
            }
            public String getParameter(String name)
            {
                return name == null ? null : params.get(name);
            }
            public AppletContext getAppletContext()
            {
                return context;
            }
            public void appletResize(int width, int height)
            {
            }
        });
        frame = new Frame(page.toString());
        frame.setLayout(new BorderLayout());
        a.setPreferredSize(new Dimension(w, h));
        frame.add(a, BorderLayout.CENTER);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });
        frame.pack();
        frame.setVisible(true);
        if (a.getWidth() != w || a.getHeight() != h)
            a.setSize(w, h);
        a.init();
        a.start();
        active = true;
    }

    static Map<String,String> attributes(String s)
    {
        Map<String,String> map = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
        Matcher m = ATTR.matcher(s);
        while (m.find())
        {
            String v = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            v = v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
            map.put(m.group(1), v);
        }
        return map;
    }

    public Applet getApplet()
    {
        return applet;
    }

    public Frame getFrame()
    {
        return frame;
    }

    public void close()
    {
        active = false;
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    public static void main(String[] args) throws Exception
    {
        final AppletHost host = open(new URL(args[0]));
        host.frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
    }
}
