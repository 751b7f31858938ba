// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.BAbstractManager;

/** The manager of a device's proxy points and point folders. */
public abstract class BPointManager extends BAbstractManager
{
}
