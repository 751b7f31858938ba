// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BIEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumPoint extends BControlPoint implements BIEnum
{
  public static final Property out = newProperty(1, new BStatusEnum(), null);

  public BEnum getEnum() { return ((BStatusEnum) get(out)).getEnum(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumPoint.class);
}
