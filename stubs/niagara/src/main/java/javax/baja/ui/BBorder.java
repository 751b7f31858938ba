// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

import javax.baja.gx.BBrush;

/** A border is look only: nothing of it is kept. */
public final class BBorder
{
  public static BBorder make(double width) { return new BBorder(); }

  public static BBorder make(double top, int topStyle, BBrush topBrush, double right, int rightStyle, BBrush rightBrush,
                             double bottom, int bottomStyle, BBrush bottomBrush, double left, int leftStyle, BBrush leftBrush)
  {
    return new BBorder();
  }

  private BBorder() {}
}
