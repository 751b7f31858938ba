// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.point;

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BPointDeviceExt extends BDeviceExt
{
  public abstract Type getDeviceType();
  public abstract Type getPointFolderType();
  public abstract Type getProxyExtType();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointDeviceExt.class);
}
