// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.security;

import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPassword extends BSimple
{
  public static final BPassword DEFAULT = new BPassword("");
  public static BPassword make(String value) { return new BPassword(value); }
  private BPassword(String value) { this.value = value; }

  public String getValue() { return value; }
  @Override public String toString(Context cx) { return "****"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPassword.class);
  private final String value;
}
