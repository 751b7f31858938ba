// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.control.ext;

import javax.baja.control.BPointExtension;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractProxyExt extends BPointExtension
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractProxyExt.class);
}
