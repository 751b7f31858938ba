// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import java.util.Arrays;

import javax.baja.sys.BComplex;
import javax.baja.sys.BValue;

/** A row being edited: its target, a name and one cell per column of the model. */
public class MgrEditRow
{
  public MgrEditRow(BComplex target, MgrModel model)
  {
    this.target = target;
    this.columns = model.getColumns();
    cells = new BValue[columns.length];
  }

  public BComplex getTarget() { return target; }
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public BValue getCell(int col) { return cells[col]; }
  public void setCell(int col, BValue value) { cells[col] = value; }
  public void setCell(MgrColumn col, BValue value) { setCell(Arrays.asList(columns).indexOf(col), value); }

  private final BComplex target;
  private final MgrColumn[] columns;
  private final BValue[] cells;
  private String name;
}
