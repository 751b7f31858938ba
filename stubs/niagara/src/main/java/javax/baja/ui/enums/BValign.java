// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BValign extends BFrozenEnum
{
  public static final BValign top = new BValign(0);

  private BValign(int ordinal) { super(ordinal); }
}
