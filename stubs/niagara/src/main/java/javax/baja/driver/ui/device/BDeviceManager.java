// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.BAbstractManager;

/** The manager of a network's devices and device folders. */
public abstract class BDeviceManager extends BAbstractManager
{
}
