// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.alarm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Keeps and logs the records it routes. */
public class BAlarmService extends BComponent
{
  public void routeAlarm(BAlarmRecord rec)
  {
    records.add(rec);
    Logger.getLogger("alarm").info("Alarm routed: " + rec);
  }

  public List<BAlarmRecord> getRecords() { return records; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmService.class);
  private final List<BAlarmRecord> records = new CopyOnWriteArrayList<>();
}
