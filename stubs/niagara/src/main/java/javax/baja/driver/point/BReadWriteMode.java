// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.point;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BReadWriteMode extends BFrozenEnum
{
  public static final BReadWriteMode readonly = new BReadWriteMode(0);
  public static final BReadWriteMode readWrite = new BReadWriteMode(1);

  private BReadWriteMode(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BReadWriteMode.class);
}
