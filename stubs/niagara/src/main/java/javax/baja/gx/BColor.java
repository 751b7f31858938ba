// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.gx;

public final class BColor
{
  public static final BColor white = new BColor("white");
  private BColor(String name) { this.name = name; }

  @Override public String toString() { return name; }

  private final String name;
}
