// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public final class BString extends BSimple
{
  public static final BString DEFAULT = new BString("");
  public static BString make(String s) { return s.isEmpty() ? DEFAULT : new BString(s); }
  private BString(String s) { this.s = s; }

  public String getString() { return s; }
  @Override public String toString(Context cx) { return s; }
  @Override public boolean equals(Object o) { return o instanceof BString && ((BString) o).s.equals(s); }
  @Override public int hashCode() { return s.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BString.class);
  private final String s;
}
