// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Passes values through unchanged. */
public final class BDefaultProxyConversion extends BProxyConversion
{
  public static final BDefaultProxyConversion DEFAULT = new BDefaultProxyConversion();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDefaultProxyConversion.class);
}
