// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import javax.baja.gx.RectGeom;
import javax.baja.sys.BComponent;
import javax.baja.workbench.component.table.BComponentTable;

/**
 * The model's table. Nothing is laid out, so every cell's bounds sit at the origin and a mouse
 * event's x is its offset in the cell.
 */
public class BMgrTable extends BComponentTable
{
  BMgrTable(MgrModel model) { this.model = model; }

  public BAbstractManager getManager() { return model.getManager(); }
  public MgrColumn columnIndexToMgrColumn(int col) { return model.getColumns()[col]; }
  public BComponent getComponentAt(int row) { return model.getRows()[row]; }
  public RectGeom getCellBounds(int row, int col) { return new RectGeom(0, 0, 0, 0); }

  public void select(int row) { selected = new BComponent[] { getComponentAt(row) }; }
  public BComponent[] getSelectedComponents() { return selected; }

  private final MgrModel model;
  private BComponent[] selected = new BComponent[0];
}
