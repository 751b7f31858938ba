// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.event;

/** A mouse event at x, in the coordinates of the widget it reaches. */
public class BMouseEvent
{
  public BMouseEvent(double x) { this.x = x; }

  public double getX() { return x; }

  private final double x;
}
