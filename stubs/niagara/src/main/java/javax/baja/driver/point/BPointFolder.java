// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.point;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceExt;
import javax.baja.util.BFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPointFolder extends BFolder
{
  /** The nearest device above. */
  public BDevice getDevice() { return BDeviceExt.device(this); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointFolder.class);
}
