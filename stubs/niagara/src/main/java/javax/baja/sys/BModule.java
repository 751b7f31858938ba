// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.nre.platform.RuntimeProfile;

/**
 * A module: its name and vendor version come from META-INF/module.xml on the classpath root that
 * holds the class.
 */
public class BModule extends BObject
{
  private BModule(String name, String vendorVersion)
  {
    this.name = name;
    this.vendorVersion = vendorVersion;
  }

  public String getModuleName() { return name; }

  public String getVendorVersion(RuntimeProfile profile) { return vendorVersion; }

  static BModule of(Class<?> cls)
  {
    try
    {
      String root = cls.getProtectionDomain().getCodeSource().getLocation().toString();
      Enumeration<URL> e = cls.getClassLoader().getResources("META-INF/module.xml");
      while (e.hasMoreElements())
      {
        URL u = e.nextElement();
        if (!u.toString().replace("jar:", "").startsWith(root)) continue;
        try (InputStream in = u.openStream())
        {
          String xml = new String(in.readAllBytes(), "UTF-8");
          return new BModule(attr(xml, "name"), attr(xml, "vendorVersion"));
        }
      }
    }
    catch (Exception x)
    {
      throw new IllegalStateException("No module for " + cls.getName(), x);
    }
    throw new IllegalStateException("No META-INF/module.xml beside " + cls.getName());
  }

  private static String attr(String xml, String name)
  {
    Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
    return m.find() ? m.group(1) : null;
  }

  private final String name;
  private final String vendorVersion;
}
