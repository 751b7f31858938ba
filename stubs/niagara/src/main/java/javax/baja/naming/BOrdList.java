// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.naming;

import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrdList extends BSimple
{
  public static BOrdList make(BOrd... ords) { return new BOrdList(ords.clone()); }
  private BOrdList(BOrd[] ords) { this.ords = ords; }

  public BOrd get(int i) { return ords[i]; }
  public int size() { return ords.length; }
  @Override public String toString(Context cx) { return String.join(" || ", java.util.Arrays.stream(ords).map(BOrd::toString).toArray(String[]::new)); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdList.class);
  private final BOrd[] ords;
}
