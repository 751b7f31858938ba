// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public final class BBoolean extends BSimple implements BIBoolean
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }
  private BBoolean(boolean b) { this.b = b; }

  public boolean getBoolean() { return b; }
  @Override public String toString(Context cx) { return String.valueOf(b); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoolean.class);
  private final boolean b;
}
