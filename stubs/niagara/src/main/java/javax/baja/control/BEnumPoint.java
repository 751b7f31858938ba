// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumPoint extends BControlPoint
{
  public static final Property out = newProperty(1, new BStatusEnum(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumPoint.class);
}
