// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public final class BDouble extends BSimple implements BINumeric
{
  public static BDouble make(double d) { return new BDouble(d); }
  private BDouble(double d) { this.d = d; }

  public double getDouble() { return d; }
  public double getNumeric() { return d; }
  /**
   * The context is ignored and Java's number form is printed, unlike the framework's BDouble,
   * which applies precision facets.
   */
  @Override public String toString(Context cx) { return String.valueOf(d); }
  @Override public boolean equals(Object o) { return o instanceof BDouble && Double.compare(((BDouble) o).d, d) == 0; }
  @Override public int hashCode() { return Double.hashCode(d); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDouble.class);
  private final double d;
}
