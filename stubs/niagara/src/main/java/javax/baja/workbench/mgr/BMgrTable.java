// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import java.util.HashSet;
import java.util.Set;

import javax.baja.gx.RectGeom;
import javax.baja.sys.BComponent;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.component.table.BComponentTable;

/**
 * The model's table. Each visible cell of a row is sized once through its column's renderer when
 * the row is first laid out; nothing is painted, so every cell's bounds sit at the origin and a
 * mouse event's x is its offset in the cell.
 */
public class BMgrTable extends BComponentTable
{
  BMgrTable(MgrModel model) { this.model = model; }

  public BAbstractManager getManager() { return model.getManager(); }
  public MgrColumn columnIndexToMgrColumn(int col) { return model.getColumns()[col]; }
  public BComponent getComponentAt(int row) { return model.getRows()[row]; }
  public RectGeom getCellBounds(int row, int col) { return new RectGeom(0, 0, 0, 0); }

  /** Sizes the visible cells of the rows not laid out yet. */
  synchronized void layout()
  {
    for (BComponent row : model.getRows())
    {
      if (!laidOut.add(row)) continue;
      for (MgrColumn c : model.getColumns())
        if ((c.getFlags() & 2) == 0) c.getCellRenderer().getPreferredCellWidth(new TableCellRenderer.Cell(c.get(row), 20));
    }
  }

  public void select(int row) { selected = new BComponent[] { getComponentAt(row) }; }
  public BComponent[] getSelectedComponents() { return selected; }

  private final MgrModel model;
  private BComponent[] selected = new BComponent[0];
  private final Set<BComponent> laidOut = new HashSet<>();
}
