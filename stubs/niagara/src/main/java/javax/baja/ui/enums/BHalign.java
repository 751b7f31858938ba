// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BHalign extends BFrozenEnum
{
  public static final BHalign left = new BHalign(0);

  private BHalign(int ordinal) { super(ordinal); }
}
