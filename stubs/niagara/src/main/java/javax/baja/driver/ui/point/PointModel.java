// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.ui.point;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderModel;

/** The rows are the control points and the point folders. */
public abstract class PointModel extends MgrModel implements FolderModel
{
  public PointModel(BPointManager manager) { super(manager); }

  public Type getFolderType() { return BPointFolder.TYPE; }

  public Type[] getIncludeTypes() { return new Type[] { BControlPoint.TYPE, getFolderType() }; }
}
