// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

/** An icon named by its ord; nothing is loaded or painted. */
public final class BIcon extends BSimple
{
  public static final BIcon NULL = new BIcon("");
  public static BIcon make(String ord) { return new BIcon(ord); }
  public static BIcon std(String name) { return make("module://icons/x16/" + name); }
  private BIcon(String ord) { this.ord = ord; }

  @Override public boolean isNull() { return ord.isEmpty(); }
  @Override public boolean equals(Object o) { return o instanceof BIcon && ((BIcon) o).ord.equals(ord); }
  @Override public int hashCode() { return ord.hashCode(); }
  @Override public String toString(Context cx) { return ord; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIcon.class);
  private final String ord;
}
