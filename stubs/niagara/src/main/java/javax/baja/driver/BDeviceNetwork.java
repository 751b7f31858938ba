// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDeviceNetwork extends BDriverComponent
{
  public abstract Type getDeviceType();
  public abstract Type getDeviceFolderType();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);
}
