// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.MgrController;

public class DeviceController extends MgrController
{
  public DeviceController(BDeviceManager manager) { super(manager); }
}
