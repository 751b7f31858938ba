// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.gx;

/** A brush named by what it paints with; nothing is painted. */
public final class BBrush
{
  public static final BBrush DEFAULT = new BBrush("default");
  public static final BBrush NULL = new BBrush("null");
  public static BBrush makeSolid(BColor color) { return new BBrush("solid " + color); }
  public static BBrush makeImage(BImage image) { return new BBrush("image " + image); }
  public BBrush(String name) { this.name = name; }

  @Override public String toString() { return name; }

  private final String name;
}
