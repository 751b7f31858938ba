// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.alarm;

import javax.baja.naming.BOrdList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Holds what its setters and addAlarmFacet give it. */
public class BAlarmRecord extends BSimple
{
  public void setTimestamp(BAbsTime v) { timestamp = v; }
  public BOrdList getSource() { return source; }
  public void setSource(BOrdList v) { source = v; }
  public String getAlarmClass() { return alarmClass; }
  public void setAlarmClass(String v) { alarmClass = v; }
  public BSourceState getSourceState() { return sourceState; }
  public void setSourceState(BSourceState v) { sourceState = v; }
  public void setAckRequired(boolean v) { ackRequired = v; }
  public BAbsTime getLastUpdate() { return lastUpdate; }
  public void setLastUpdate(BAbsTime v) { lastUpdate = v; }
  public BAckState getAckState() { return ackState; }
  public void setAckState(BAckState v) { ackState = v; }
  public void setAckTime(BAbsTime v) { ackTime = v; }
  public BFacets getAlarmData() { return alarmData; }
  public void addAlarmFacet(String key, BObject value) { alarmData = BFacets.make(alarmData, key, value); }

  @Override
  public String toString(Context cx) { return alarmClass + " " + sourceState + " " + source + " " + alarmData; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmRecord.class);
  private BAbsTime timestamp = BAbsTime.NULL;
  private BOrdList source;
  private String alarmClass;
  private BSourceState sourceState = BSourceState.normal;
  private boolean ackRequired = true;
  private BAbsTime lastUpdate = BAbsTime.NULL;
  private BAckState ackState = BAckState.unacked;
  private BAbsTime ackTime = BAbsTime.NULL;
  private BFacets alarmData = BFacets.NULL;
}
