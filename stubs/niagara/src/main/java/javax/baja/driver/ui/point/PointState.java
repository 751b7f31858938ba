// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.MgrState;

public class PointState extends MgrState
{
}
