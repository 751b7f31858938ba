// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the modules on the classpath register for the workbench in their META-INF/module.xml:
 * {@code <view on="class" type="class"/>} and {@code <fieldEditor on="class" type="class"/>}. A
 * value gets a new instance of the one registered on its class or on the nearest superclass.
 */
public final class WbRegistry
{
  private WbRegistry() {}

  /** A new editor of that kind ("view" or "fieldEditor") registered on the value's type, or null. */
  public static BWbEditor make(String kind, Object value)
  {
    for (Class<?> c = value.getClass(); c != null; c = c.getSuperclass())
    {
      String type = entries().get(kind + " " + c.getName());
      if (type == null) continue;
      try
      {
        return (BWbEditor) Class.forName(type).getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException x)
      {
        throw new IllegalStateException("Cannot make " + type, x);
      }
    }
    return null;
  }

  private static synchronized Map<String, String> entries()
  {
    if (entries != null) return entries;
    entries = new HashMap<>();
    try
    {
      Enumeration<URL> e = WbRegistry.class.getClassLoader().getResources("META-INF/module.xml");
      while (e.hasMoreElements())
      {
        try (InputStream in = e.nextElement().openStream())
        {
          Matcher m = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
          while (m.find()) entries.put(m.group(1) + " " + m.group(2), m.group(3));
        }
      }
    }
    catch (IOException x)
    {
      throw new UncheckedIOException(x);
    }
    return entries;
  }

  private static final Pattern ENTRY = Pattern.compile("<(view|fieldEditor) on=\"([^\"]+)\" type=\"([^\"]+)\"");
  private static Map<String, String> entries;
}
