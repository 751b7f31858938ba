// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BButtonStyle extends BFrozenEnum
{
  public static final BButtonStyle toolBar = new BButtonStyle(0);

  private BButtonStyle(int ordinal) { super(ordinal); }
}
