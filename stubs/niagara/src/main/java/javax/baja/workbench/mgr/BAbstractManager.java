// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;

/**
 * A manager view: loading a component makes its model (with the columns), its controller and its
 * learn pane, and lays out the table, again whenever the component changes. When the learn pane's
 * job, registered here, succeeds, the learn pane is handed it.
 */
public abstract class BAbstractManager extends BWbEditor
{
  protected abstract MgrController makeController();
  protected abstract MgrModel makeModel();
  protected MgrLearn makeLearn() { return null; }

  @Override
  protected void doLoadValue(BObject value, Context cx)
  {
    model = makeModel();
    controller = makeController();
    learn = makeLearn();
    model.getColumns();
    if (learn != null) learn.getColumns();
    model.getTable().layout();
    events.subscribe(value.asComponent());
  }

  public MgrModel getModel() { return model; }
  public MgrController getController() { return controller; }
  public MgrLearn getLearn() { return learn; }
  public BWbShell getWbShell() { return (BWbShell) getShell(); }

  public void registerForComponentEvents(BComponent c) { events.subscribe(c); }

  public MgrState saveState()
  {
    MgrState ret = makeState();
    ret.saveForType(this);
    return ret;
  }

  public void restoreState(MgrState state) { state.restoreForType(this); }

  /** What saveState fills; the base keeps nothing, a manager makes its own. */
  protected MgrState makeState() { return new MgrState(); }

  private final Subscriber events = new Subscriber()
  {
    public void event(BComponentEvent e)
    {
      BComponent c = e.getSourceComponent();
      if (c == getCurrentValue()) model.getTable().layout();
      if (learn != null && c == learn.getJob() && e.getSlot().equals(BJob.jobState)
          && ((BJob) c).getJobState() == BJobState.success)
        learn.jobComplete((BJob) c);
    }
  };

  private MgrModel model;
  private MgrController controller;
  private MgrLearn learn;
}
