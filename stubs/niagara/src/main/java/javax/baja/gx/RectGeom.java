// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.gx;

public class RectGeom
{
  public RectGeom(double x, double y, double width, double height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public final double x, y, width, height;
}
