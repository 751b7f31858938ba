// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.security.crypto;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSslTlsEnum extends BFrozenEnum
{
  public static final BSslTlsEnum tlsv1_2 = new BSslTlsEnum(0);

  private BSslTlsEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSslTlsEnum.class);
}
