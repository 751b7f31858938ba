// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.ui.point;

import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.MgrController;

/** Adds Discover, which runs doDiscover. */
public class PointController extends MgrController
{
  public PointController(BPointManager manager) { super(manager); }

  /** Shows the learn pane; nothing is shown headless. */
  public CommandArtifact doDiscover(Context cx) throws Exception { return null; }

  public final MgrCommand discover = new MgrCommand(getManager())
  {
    public CommandArtifact doInvoke() throws Exception { return doDiscover(null); }
  };
}
