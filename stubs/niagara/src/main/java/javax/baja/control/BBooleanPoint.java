// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanPoint extends BControlPoint implements BIBoolean
{
  public static final Property out = newProperty(1, new BStatusBoolean(), null);

  public boolean getBoolean() { return ((BStatusBoolean) get(out)).getBoolean(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanPoint.class);
}
