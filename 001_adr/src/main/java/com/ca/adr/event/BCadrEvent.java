/*
 * Models one demand-response event as a component whose read-only slots are filled from an XML
 * event element by update. The same call rebuilds the BCadrSignal children through updateSignals
 * and then recomputes eventState. Timing is a chain: actualEventStart adds a randomized share of
 * tolerance to start, and ramp start, event end and recovery end are offsets from it, so all of
 * them shift together. nextUpdate and updateState both walk that chain against a supplied time,
 * the first to pick the next wake-up time and the second to pick the state. A cached signal list
 * is dropped whenever a child slot is added or removed.
 */
package com.ca.adr.event;

import com.ca.adr.BCadrObject;
import com.ca.adr.util.BCadrEventState;
import com.ca.adr.util.BCadrEventTargets;
import com.ca.adr.util.Duration;
import com.ca.adr.util.Logging;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BIAlarmSource;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class BCadrEvent extends BCadrObject implements BIAlarmSource, Logging {
  /**
   * Slot "eventId".
   */
  public static final Property eventId = newProperty(Flags.READONLY, "", null);

  public String getEventId() {
    return getString(eventId);
  }

  public void setEventId(String v) {
    setString(eventId, v, null);
  }

  /**
   * Slot "eventState".
   */
  public static final Property eventState = newProperty(Flags.READONLY, BCadrEventState.far, null);

  public BCadrEventState getEventState() {
    return (BCadrEventState) get(eventState);
  }

  public void setEventState(BCadrEventState v) {
    set(eventState, v, null);
  }

  /**
   * Slot "eventStatus".
   */
  public static final Property eventStatus = newProperty(Flags.READONLY | Flags.HIDDEN, "", null);

  public String getEventStatus() {
    return getString(eventStatus);
  }

  public void setEventStatus(String v) {
    setString(eventStatus, v, null);
  }

  /**
   * Slot "optIn".
   */
  public static final Property optIn = newProperty(0, true, null);

  public boolean getOptIn() {
    return getBoolean(optIn);
  }

  public void setOptIn(boolean v) {
    setBoolean(optIn, v, null);
  }

  /**
   * Slot "responseRequired".
   */
  public static final Property responseRequired = newProperty(Flags.READONLY | Flags.HIDDEN, true, BFacets.makeBoolean("always", "never"));

  public boolean getResponseRequired() {
    return getBoolean(responseRequired);
  }

  public void setResponseRequired(boolean v) {
    setBoolean(responseRequired, v, null);
  }

  /**
   * Slot "start".
   */
  public static final Property start = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public BAbsTime getStart() {
    return (BAbsTime) get(start);
  }

  public void setStart(BAbsTime v) {
    set(start, v, null);
  }

  /**
   * Slot "duration".
   */
  public static final Property duration = newProperty(Flags.READONLY, BRelTime.DEFAULT, null);

  public BRelTime getDuration() {
    return (BRelTime) get(duration);
  }

  public void setDuration(BRelTime v) {
    set(duration, v, null);
  }

  /**
   * Slot "ramp".
   */
  public static final Property ramp = newProperty(Flags.READONLY, BRelTime.DEFAULT, null);

  public BRelTime getRamp() {
    return (BRelTime) get(ramp);
  }

  public void setRamp(BRelTime v) {
    set(ramp, v, null);
  }

  /**
   * Slot "recovery".
   */
  public static final Property recovery = newProperty(Flags.READONLY, BRelTime.DEFAULT, null);

  public BRelTime getRecovery() {
    return (BRelTime) get(recovery);
  }

  public void setRecovery(BRelTime v) {
    set(recovery, v, null);
  }

  /**
   * Upper bound on the random delay added to the start time; zero makes actualEventStart return
   * start unchanged.
   */
  public static final Property tolerance = newProperty(Flags.READONLY, BRelTime.DEFAULT, null);
  public BRelTime getTolerance() { return (BRelTime)get(tolerance); }
  public void setTolerance(BRelTime v) { set(tolerance, v, null); }

  /**
   * Slot "program".
   */
  public static final Property program = newProperty(Flags.READONLY, "", null);

  public String getProgram() {
    return getString(program);
  }

  public void setProgram(String v) {
    setString(program, v, null);
  }

  /**
   * Slot "priority".
   */
  public static final Property priority = newProperty(Flags.READONLY, 0, null);

  public int getPriority() {
    return getInt(priority);
  }

  public void setPriority(int v) {
    setInt(priority, v, null);
  }

  /**
   * Slot "testEvent".
   */
  public static final Property testEvent = newProperty(Flags.READONLY, false, null);

  public boolean getTestEvent() {
    return getBoolean(testEvent);
  }

  public void setTestEvent(boolean v) {
    setBoolean(testEvent, v, null);
  }

  /**
   * Slot "created".
   */
  public static final Property created = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public BAbsTime getCreated() {
    return (BAbsTime) get(created);
  }

  public void setCreated(BAbsTime v) {
    set(created, v, null);
  }

  /**
   * Slot "modificationNumber".
   */
  public static final Property modificationNumber = newProperty(Flags.READONLY, "", null);

  public String getModificationNumber() {
    return getString(modificationNumber);
  }

  public void setModificationNumber(String v) {
    setString(modificationNumber, v, null);
  }

  /**
   * Slot "modificationDateTime".
   */
  public static final Property modificationDateTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public BAbsTime getModificationDateTime() {
    return (BAbsTime) get(modificationDateTime);
  }

  public void setModificationDateTime(BAbsTime v) {
    set(modificationDateTime, v, null);
  }

  /**
   * Slot "modificationReason".
   */
  public static final Property modificationReason = newProperty(Flags.READONLY, "", null);

  public String getModificationReason() {
    return getString(modificationReason);
  }

  public void setModificationReason(String v) {
    setString(modificationReason, v, null);
  }

  /**
   * Slot "vtnComment".
   */
  public static final Property vtnComment = newProperty(Flags.READONLY, "", null);

  public String getVtnComment() {
    return getString(vtnComment);
  }

  public void setVtnComment(String v) {
    setString(vtnComment, v, null);
  }

  /**
   * Slot "targets".
   */
  public static final Property targets = newProperty(Flags.READONLY, BCadrEventTargets.NULL, null);

  public BCadrEventTargets getTargets() {
    return (BCadrEventTargets) get(targets);
  }

  public void setTargets(BCadrEventTargets v) {
    set(targets, v, null);
  }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCadrEvent.class);

  //endregion Type

  // Cached list of child signals, cleared when children are added or removed.
  private List signals;

  //region BIAlarmSource
  public BBoolean ackAlarm(BAlarmRecord rec) {
    // The acknowledgement is recorded only when the record is neither acked nor pending, so an
    // earlier ack time is not overwritten. Any exception, including a failed service lookup, is
    // logged against this component's path and TRUE is still returned.
    try {
      if (rec.getAckState() != BAckState.acked && rec.getAckState() != BAckState.ackPending) {
        rec.setAckTime(Clock.time());
        rec.setAckState(BAckState.acked);
      }
      
      //
      // Route the alarm through the alarm service if it is running.
      //
      BAlarmService svc = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      // While the service is stopped, routing is skipped but the ack fields stay set on the
      // record.
      if (svc.isRunning()) {
        svc.routeAlarm(rec);
      }
    } catch (Exception x) {
      error(toPathString(), x);
    }
    return BBoolean.TRUE;
  }

  //endregion BIAlarmSource
  //region Overrides

  public void added(Property p, Context cx) {
    // Any new child may be a signal, so the cached list is dropped and getSignals rebuilds it on
    // its next call.
    signals=null;
    super.added(p, cx);
  }

  public void changed(Property p, Context cx) {
    // Only an optIn change on a running event asks the device to refresh its events; every change
    // still reaches the superclass.
    if (isRunning() && p.equals(optIn)) {
      getDevice().refreshEvents();
    }
    super.changed(p, cx);
  }

  //endregion Overrides

  public BIcon getIcon() { return icnEvt; }

  public long actualRampStart() {
    long millis = getRamp().getMillis();
    // A result of -1 means no ramp; callers compare it against a time, so it never counts as a
    // future instant. Example: a start of 10:00 with a 15 minute ramp gives 9:45.
    if (millis==0) return -1;
    return actualEventStart() - millis;
  }
  
  public long actualEventStart() {
    long ret  =getStart().getMillis();
    long tol = getTolerance().getMillis();
    if (tol ==0) {
      return ret;
    }
    // The tolerance is scaled by the device's getToleranceRandom value; a 10 minute tolerance with
    // a factor of 0.5 delays the start by 5 minutes, and every later offset inherits that delay.
    tol = (long)(tol*getDevice().getToleranceRandom());
    return ret+tol;
  }

  public long actualEventEnd() {
    long time =actualEventStart();
    // The end is measured from the adjusted start, not from the raw start slot.
    return time+getDuration().getMillis();
  }

  public long actualRecoveryEnd() {
    return actualEventEnd() + getRecovery().getMillis();
  }

  public boolean isCancelled() {
    // Both status checks compare the raw eventStatus text case-insensitively, so "Cancelled" and
    // "CANCELLED" both match.
    return getEventStatus().equalsIgnoreCase("cancelled");
  }

  public boolean isNear() {
    return getEventStatus().equalsIgnoreCase("near");
  }

  public Map getSignalMap() {
    TreeMap ret = new TreeMap();

    // Keyed by signal ID in sorted order; if two children share an ID, the later one in child
    // order replaces the earlier.
    BCadrSignal[] sig = (BCadrSignal[])getChildren(BCadrSignal.class);
    for (int i=0; i<sig.length; i++) {
      ret.put(sig[i].getSignalId(), sig[i]);
    }
    return ret;
  }

  public List getSignals() {
    // Built once from the current children and reused until added or removed resets it; the list
    // from Arrays.asList is fixed-size, so callers cannot add or remove through it.
    if (signals==null) signals = Arrays.asList(getChildren(BCadrSignal.class));
    return signals;
  }

  /**
   * Returns the next instant after time when this event needs attention, or -1 when it needs none.
   * Example with start 10:00, a 15 minute ramp, a 1 hour duration and no tolerance: at 9:30 it
   * returns 9:45, at 9:50 it returns 10:00, and during the event it returns the earliest future
   * signal interval start, or else 11:00.
   */
  public long nextUpdate(long time) {
    //
    // If this event is done, it isn't scheduled again.
    //
    if (getEventState().isFinished()) {
      return -1;
    }

    //
    // Return -1 if this event has expired.
    //
    long end = actualRecoveryEnd();
    if (time > end) {
      return -1;
    }

    //
    // If this event hasn't started yet, schedule it for the beginning of the
    // ramp, if there is one, or at the start time, if there is no ramp.
    // If it has just become the current event, schedule it for the start time.
    //
    long ret  =actualRampStart();
    // With no ramp, ret is -1 and this test fails, so scheduling falls through to the start time.
    if (ret>time) {
      return ret;
    }

    long actualEventStart = actualEventStart();
    if (actualEventStart >time) {
      return actualEventStart;
    }

    //Figure out when the next update should be

    //Check if there are any signals with an interval which starts after now
    ret = -1;
    // Keeps the smallest interval start strictly after time across all signals; ret stays -1 when
    // none qualifies.
    BCadrSignal[] sig = (BCadrSignal[])getChildren(BCadrSignal.class);
    for (int i=0; i<sig.length; i++) {
      long tmp = sig[i].nextIntervalStart(actualEventStart, time);
      if (tmp > time) {
        if (ret < 0) {
          ret = tmp;
        } else if (ret > tmp) {
          ret = tmp;
        }
      }
    }
    if (ret>time) return ret;

    //If no signal interval starts later, update at the end of the event.
    ret = actualEventEnd();
    // Once the event itself has ended, the only update left is the end of recovery, which is not
    // before time because the expiry test above passed.
    if (ret>time) return ret;

    //Otherwise update at the end of the recovery period.
    return end;
  }

  public void prettyPrint(PrintWriter out) {
    out.println("Event ID: " + getEventId());
    out.println("State: " + getEventState());
    out.println("Start: " + getStart());
    out.println("Duration: " + getDuration());
    out.println("Targets: " + getTargets());

    // Signals print through the cached list, below the event header; the VTN comment line is
    // printed only when it is non-empty.
    List sigs = getSignals();
    Iterator i = sigs.iterator();
    for (; i.hasNext(); ) {
      ((BCadrSignal)i.next()).prettyPrint(out);
    }
    if (getVtnComment().length()>0) out.println("VTN Comment: "+ getVtnComment());
  }

  /**
   * Clear out the cached signal list.
   */
  public void removed(Property prop, BValue value, Context cx)
  {
    // Removing a child invalidates the cached signal list, for the same reason as in added.
    signals=null;
    super.removed(prop, value, cx);
  }

  public void started() throws Exception {
    // A dynamic marketContext slot, if present, has its value copied into program and is then
    // removed, before the superclass start runs.
    Property p = getProperty("marketContext");
    if (p!=null) {
      set("program", get(p));
      remove(p);
    }
    super.started();
  }

  public void update(XElem evt) throws Exception {
    XElem tmp = elem(evt, "eventDescriptor");

    // Timestamps are optional: a missing modification time keeps the old value, and a missing
    // creation time falls back to the current clock.
    String str = text(tmp, "modificationDateTime", null);
    if (str!=null)  setModificationDateTime(BAbsTime.make(str));
    str = text(tmp, "createdDateTime", null);
    if (str!=null)  setCreated(BAbsTime.make(str));
    else            setCreated(Clock.time());

    setModificationNumber(text(tmp, "modificationNumber", ""));
    setModificationReason(text(tmp, "modificationReason", ""));
    setVtnComment(text(tmp, "vtnComment", ""));
    // A non-numeric priority makes parseInt throw, which leaves the event partly updated and
    // passes the exception to the caller.
    setPriority(Integer.parseInt(text(tmp, "priority", "0")));

    setProgram(text(elem(tmp, "eiMarketContext"), "marketContext"));

    setTestEvent("true".equalsIgnoreCase(text(tmp, "testEvent", "false")));
    // The default "???" matches neither isCancelled nor isNear.
    setEventStatus(text(tmp, "eventStatus", "???"));

    tmp = elem(elem(evt, "eiActivePeriod"), "properties");
    setStart(BAbsTime.make(text(elem(tmp, "dtstart"), "date-time")));
    setDuration(Duration.make(text(elem(tmp, "duration"), "duration")).toRelTime());
    
    // Tolerance, ramp and recovery are optional; when their text is absent, the slot keeps its
    // previous value.
    str = text(opt(opt(tmp, "tolerance"), "tolerate"), "startafter", false);
    if (str!=null) {
      setTolerance(Duration.make(str).toRelTime());
    }

    str = text(opt(tmp, "x-eiRampUp"), "duration", false);
    if (str!=null) setRamp(Duration.make(str).toRelTime());
    str = text(opt(tmp, "x-eiRecovery"), "duration", false);
    if (str!=null) setRecovery(Duration.make(str).toRelTime());

    // Targets are decoded from the child elements of eiTarget, which may be absent. The slot is
    // written only when the decoded value differs, so an identical target set raises no change
    // event.
    BCadrEventTargets tgts = (BCadrEventTargets)
      BCadrEventTargets.NULL.decodeXml(
        elems(elem(evt, "eiTarget", false), null)
     );

    if (!getTargets().equals(tgts)) setTargets(tgts);

    // Signals are synced with the eiEventSignal list before the state is recomputed from the new
    // timing values.
    updateSignals(elems(elem(evt, "eiEventSignals"), "eiEventSignal"));
    
    // The state is computed against wall-clock time only after start, tolerance, ramp, duration
    // and recovery are all set, since updateState reads each of them.
    updateState(System.currentTimeMillis());

    // Wakes one thread, if any, waiting on the BCadrEvent class monitor.
    synchronized(BCadrEvent.class) {
      BCadrEvent.class.notify();
    }
  }

  /**
   * Picks the state by precedence: cancelled, then opted out, then completed after recovery end,
   * then near or far before the ramp, then ramp before the start, then active until the event end,
   * and recovery after that. Example with start 10:00, no ramp, a 1 hour duration and 30 minutes
   * of recovery: at 11:10 the state is recovery and at 11:31 it is completed.
   */
  public BCadrEventState updateState(long now) {
    if (isCancelled()) return setState(BCadrEventState.cancelled);
    if (!getOptIn()) return setState(BCadrEventState.optOut);
    long end = actualRecoveryEnd();
    if (now > end) return setState(BCadrEventState.completed);

    long ret  =actualRampStart();
    if (ret>now) {
      if (isNear()) return setState(BCadrEventState.near);
      return setState(BCadrEventState.far);
    }

    long actualEventStart = actualEventStart();
    if (actualEventStart >now) {
      // ret is positive only when a ramp exists, because actualRampStart returns -1 otherwise;
      // with no ramp, a pending event is near or far according to its status.
      if (ret>0) return setState(BCadrEventState.ramp);
      if (isNear()) return setState(BCadrEventState.near);
      return setState(BCadrEventState.far);
    }

    ret = actualEventEnd();
    if (ret>now)  return setState(BCadrEventState.active);

    return setState(BCadrEventState.recovery);
  }
  
  private BCadrEventState setState(BCadrEventState state) {
    // Compares by reference and writes only on a change, so repeated calls with the same state
    // raise no change event.
    BCadrEventState current = getEventState();
    if (current != state) {
      setEventState(state);
    }
    return state;
  }

  private void updateSignals(XElem[] signals) throws Exception  {
    // Matched signals are removed from this map as they are found, so whatever remains afterwards
    // is absent from the XML.
    Map cur = getSignalMap();

    for (int i=0; i<signals.length; i++) {
      String str = text(signals[i], "signalID");
      BCadrSignal sig = (BCadrSignal)cur.remove(str);
      if (sig==null) {
        sig = new BCadrSignal();
        sig.setSignalId(str);
        // The signal ID is escaped to form a legal slot name, while the unescaped ID stays in
        // signalId, which getSignalMap keys on.
        add(SlotPath.escape(str), sig);
      }
      sig.update(signals[i]);
    }

    // Remove signals that are no longer present in the event.
    Iterator i = cur.values().iterator();
    while (i.hasNext()) {
      BCadrSignal sig = (BCadrSignal)i.next();
      // Each leftover signal is removed through its slot in this event.
      Property p = sig.getPropertyInParent();
      remove(p);
    }
  }
}
