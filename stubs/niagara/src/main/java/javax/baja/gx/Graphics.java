// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.gx;

/** Where a renderer draws; the stand-in paints nothing itself. */
public interface Graphics
{
  void drawImage(BImage image, double x, double y);
}
