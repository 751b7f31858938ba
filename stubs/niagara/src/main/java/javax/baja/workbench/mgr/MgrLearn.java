// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import javax.baja.job.BJob;
import javax.baja.naming.BOrd;

/** The discovery pane: its job, the roots it found, and its own columns. */
public abstract class MgrLearn
{
  public MgrLearn(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  public BJob getJob() { return job; }
  public void setJob(BOrd ord) { job = (BJob) ord.get(); }

  public Object[] getRoots() { return roots; }
  public void updateRoots(Object[] roots) { this.roots = roots; }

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
  private MgrColumn[] columns;
}
