// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public final class BInteger extends BSimple implements BINumeric
{
  public static BInteger make(int i) { return new BInteger(i); }
  private BInteger(int i) { this.i = i; }

  public int getInt() { return i; }
  public double getNumeric() { return i; }
  @Override public String toString(Context cx) { return String.valueOf(i); }
  @Override public boolean equals(Object o) { return o instanceof BInteger && ((BInteger) o).i == i; }
  @Override public int hashCode() { return i; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInteger.class);
  private final int i;
}
