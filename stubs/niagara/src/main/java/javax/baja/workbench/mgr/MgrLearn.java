// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;

/**
 * The discovery pane: its job, the roots it found, and its own columns. When the roots arrive, each
 * discovered row is laid out as a learn table does before a user can pick it: its icon, and the
 * manager's row it already exists as (null where none). The user picks rows for Add and Match.
 */
public abstract class MgrLearn
{
  public MgrLearn(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  public BJob getJob() { return job; }
  public void setJob(BOrd ord) { job = (BJob) ord.get(); }

  public Object[] getRoots() { return roots; }

  public void updateRoots(Object[] roots)
  {
    BImage[] icons = null;
    BComponent[] existing = null;
    if (roots != null)
    {
      icons = new BImage[roots.length];
      existing = new BComponent[roots.length];
      BComponent[] rows = manager.getModel().getRows();
      for (int i = 0; i < roots.length; i++)
      {
        icons[i] = getIcon(roots[i]);
        for (int r = 0; r < rows.length && existing[i] == null; r++)
          if (isExisting(roots[i], rows[r])) existing[i] = rows[r];
      }
    }
    this.icons = icons;
    this.existing = existing;
    this.roots = roots;
  }

  public BImage getRowIcon(int row) { return icons[row]; }
  public BComponent getExisting(int row) { return existing[row]; }

  public void select(int... rows)
  {
    selected = new Object[rows.length];
    for (int i = 0; i < rows.length; i++) selected[i] = roots[rows[i]];
  }

  public Object[] getSelectedObjects() { return selected; }

  public BImage getIcon(Object discovered) { return null; }
  public boolean isExisting(Object discovered, BComponent component) { return false; }
  public boolean isMatchable(Object discovered, BComponent component) { return false; }
  /** The types a discovered row can be added as, the default first. */
  public abstract MgrTypeInfo[] toTypes(Object discovered);
  /** Fills a row being edited (its name and cells) from a discovered row. */
  public abstract void toRow(Object discovered, MgrEditRow row) throws Exception;

  public abstract void jobComplete(BJob job);
  protected abstract MgrColumn[] makeColumns();

  public MgrColumn[] getColumns()
  {
    if (columns == null) columns = MgrColumn.of(makeColumns(), manager);
    return columns;
  }

  private final BAbstractManager manager;
  private volatile BJob job;
  private volatile Object[] roots;
  private BImage[] icons;
  private BComponent[] existing;
  private Object[] selected = new Object[0];
  private MgrColumn[] columns;
}
