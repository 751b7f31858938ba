// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.point;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BProxyConversion extends BSimple
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProxyConversion.class);
}
