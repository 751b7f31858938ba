// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.alarm;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSourceState extends BFrozenEnum
{
  public static final BSourceState normal = new BSourceState(0);
  public static final BSourceState alert = new BSourceState(3);

  private BSourceState(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSourceState.class);
}
