// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.ui.device;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderModel;

public abstract class DeviceModel extends MgrModel implements FolderModel
{
  public DeviceModel(BDeviceManager manager) { super(manager); }

  public Type getFolderType() { return BDeviceFolder.TYPE; }
}
