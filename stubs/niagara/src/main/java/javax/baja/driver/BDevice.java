// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver;

import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDevice extends BDriverComponent
{
  public abstract Type getNetworkType();

  /** The nearest network above. */
  public BDeviceNetwork getNetwork()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent()) if (c instanceof BDeviceNetwork) return (BDeviceNetwork) c;
    return null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDevice.class);
}
