// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.table;

import javax.baja.gx.BBrush;
import javax.baja.gx.Graphics;

/** Sizes and paints a table's cells; the stand-in paints nothing itself. */
public abstract class TableCellRenderer
{
  public BBrush getBackground(Cell cell) { return BBrush.DEFAULT; }
  public double getPreferredCellWidth(Cell cell) { return 0; }
  public void paintCell(Graphics g, Cell cell) {}
  public void paintCellBackground(Graphics g, Cell cell) {}

  public static class Cell
  {
    public Cell(Object value, double height)
    {
      this.value = value;
      this.height = height;
    }

    public final Object value;
    public final double height;
  }
}
