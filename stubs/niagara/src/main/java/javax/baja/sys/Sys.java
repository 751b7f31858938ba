// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Sys
{
  private Sys() {}

  public static Type loadType(Class<?> cls) { return types.computeIfAbsent(cls, Type::new); }

  /** True once the running station has reached steady state. */
  public static boolean atSteadyState() { return station != null && station.steady; }

  public static BStation getStation() { return station; }

  /** The first component of that type in the station. */
  public static BComponent getService(Type type)
  {
    BComponent ret = station == null ? null : station.find(type);
    if (ret == null) throw new IllegalStateException("Service not found: " + type);
    return ret;
  }

  /** Derived from this machine's name. */
  public static String getHostId()
  {
    String host;
    try
    {
      host = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception x)
    {
      host = "localhost";
    }
    return "Host-" + Integer.toHexString(host.hashCode()).toUpperCase();
  }

  static volatile BStation station;
  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
}
