// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.gx;

import javax.baja.sys.BIcon;

/** An image named by its ord; nothing is loaded or painted. */
public final class BImage
{
  public static final BImage NULL = new BImage("");
  public static BImage make(BIcon icon) { return new BImage(icon.toString()); }
  public static BImage make(String ord) { return new BImage(ord); }
  private BImage(String ord) { this.ord = ord; }

  @Override public boolean equals(Object o) { return o instanceof BImage && ((BImage) o).ord.equals(ord); }
  @Override public int hashCode() { return ord.hashCode(); }
  @Override public String toString() { return ord; }

  private final String ord;
}
