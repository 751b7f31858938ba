// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDeviceExt extends BComponent
{
  /** The nearest device above. */
  public BDevice getDevice() { return device(this); }

  public static BDevice device(BComplex from)
  {
    for (BComplex c = from.getParent(); c != null; c = c.getParent()) if (c instanceof BDevice) return (BDevice) c;
    return null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceExt.class);
}
