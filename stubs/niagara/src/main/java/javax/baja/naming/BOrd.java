// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An ord: station:|slot:/a/b and station:|h:handle resolve in the running station. */
public final class BOrd extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static BOrd make(String s) { return s == null || s.isEmpty() || s.equals("null") ? NULL : new BOrd(s); }
  /** The child ord under the base; a station: child takes the place of the base's station part. */
  public static BOrd make(BOrd base, BOrd child) { return make(base, child.toString()); }
  public static BOrd make(BOrd base, String child)
  {
    int i = base.s.indexOf("station:");
    return make(child.startsWith("station:") && i >= 0 ? base.s.substring(0, i) + child : base.s + "|" + child);
  }
  private BOrd(String s) { this.s = s; }

  public boolean isNull() { return this == NULL; }

  public OrdTarget resolve(BObject base) { return new OrdTarget(get(base)); }
  public OrdTarget resolve() { return resolve(null); }

  /**
   * The base is ignored, and only station:|slot: and station:|h: ords resolve, in the running
   * station. In javax.baja, ords of other schemes also resolve, and relative ords resolve against
   * the base.
   */
  public BObject get(BObject base)
  {
    BStation st = Sys.getStation();
    BComponent ret = null;
    if (st != null && s.startsWith("station:|slot:"))
    {
      ret = st;
      for (String n : s.substring("station:|slot:".length()).split("/"))
      {
        if (n.isEmpty()) continue;
        Object v = ret.get(n);
        ret = v instanceof BComponent ? (BComponent) v : null;
        if (ret == null) break;
      }
    }
    else if (st != null && s.startsWith("station:|h:"))
    {
      ret = st.getComponent(s.substring("station:|h:".length()));
    }
    if (ret == null) throw new IllegalArgumentException("Cannot resolve " + s);
    return ret;
  }

  public BObject get() { return get(null); }

  @Override public boolean equals(Object o) { return o instanceof BOrd && ((BOrd) o).s.equals(s); }
  @Override public int hashCode() { return s.hashCode(); }
  @Override public String toString(Context cx) { return s; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);
  private final String s;
}
