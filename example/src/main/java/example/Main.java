package example;

import com.ca.adr.BCadrDevice;
import com.ca.adr.BCadrNetwork;
import com.ca.adr.BOadrVen2a;
import com.ca.adr.BOadrVen2b;

import javax.baja.alarm.BAlarmService;
import javax.baja.driver.BDriverComponent;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;

/**
 * The start: does the host's part and no more. Builds a station with an alarm service, a network
 * and one VEN (2a or 2b) pointed at the VTN address given, starts it, and prints what it shows:
 * the rows of the view the workbench opens on the network's ord.
 * Usage: Main 2a|2b vtnAddress
 */
public class Main
{
  public static void main(String[] args) throws Exception
  {
    BCadrDevice ven = args[0].equals("2a") ? new BOadrVen2a() : new BOadrVen2b();
    ven.setVtnAddress(args[1]);
    BCadrNetwork network = new BCadrNetwork();
    BStation station = new BStation();
    station.add("AlarmService", new BAlarmService());
    station.add("Adr", network);
    network.add("Ven", ven);
    station.start();

    print(network, network.getState());
    print(ven, ven.getState());

    BWbShell shell = new BWbShell();
    shell.open(network.getNavOrd());
    BAbstractManager mgr = (BAbstractManager) shell.get("view");
    MgrModel model = mgr.getModel();
    MgrColumn[] cols = model.getColumns();
    System.out.println(mgr.getType().getTypeName() + " on " + network.toPathString() + ":");
    for (BComponent row : model.getRows())
    {
      StringBuilder line = new StringBuilder();
      for (MgrColumn c : cols) line.append(c.getDisplayName(null)).append('=').append(c.toDisplayString(row, c.get(row), null)).append("  ");
      System.out.println("  " + line.toString().trim());
    }
    station.stop();
  }

  private static void print(BDriverComponent c, Object state)
  {
    System.out.println(c.toPathString() + ": state " + state + ", status " + c.getStatus() + ", fault cause \"" + c.getFaultCause() + "\"");
  }
}
