/*
 * Mirrors a CADR event signal onto its parent control point: the active interval's payload becomes
 * the point's read value, and the event's state, id and times are copied into read-only
 * properties. The device calls cadrUpdate on this object, which it registers as a target in
 * started and removes in stopped. cadrUpdate resolves the signal ord, syncs the event fields, then
 * reads the current and next interval. Filter properties (signal names, signal types, programs,
 * event and signal targets) are checked by the accepts methods through matchers that are built
 * lazily and cleared in changed. Writes are never sent, and actions are queued on the network
 * rather than run inline.
 */
package com.ca.adr.point;

import com.ca.adr.BCadrDevice;
import com.ca.adr.BCadrNetwork;
import com.ca.adr.CadrTarget;
import com.ca.adr.event.BCadrEvent;
import com.ca.adr.event.BCadrInterval;
import com.ca.adr.event.BCadrSignal;
import com.ca.adr.util.BCadrEventState;
import com.ca.adr.util.BCadrEventTargets;
import com.ca.adr.util.BCadrSignalTargets;
import com.ca.adr.util.Csv;

import java.util.Set;
import java.util.TreeSet;

import javax.baja.control.BIWritablePoint;
import javax.baja.driver.point.BDefaultProxyConversion;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * BCadrProxyExt is the proxy extension for the CADR protocol.
 */
public class BCadrProxyExt
        extends BProxyExt
        implements CadrTarget
{

    /**
     * Hidden transient placeholder that starts as the string "-"; nothing in this class writes to
     * it.
     */
    public static final Property writeValue = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, new BStatusString("-"), null);

    public BStatusValue getWriteValue() { return (BStatusValue)get(writeValue); }

    public void setWriteValue(BStatusValue v) { set(writeValue, v, null); }

    public static final Property tuningPolicyName = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, "default", null);

    public String getTuningPolicyName() { return getString(tuningPolicyName); }

    public void setTuningPolicyName(String v) { setString(tuningPolicyName, v, null); }

    public static final Property conversion = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, BDefaultProxyConversion.DEFAULT, null);

    public BProxyConversion getConversion() { return (BProxyConversion)get(conversion); }

    public void setConversion(BProxyConversion v) { set(conversion, v, null); }

    /**
     * Filter text parsed by Target: empty or "*" matches anything, a single token must match
     * exactly, and a comma list matches any of its members, all ignoring case. USER_DEFINED_1
     * marks the filter slots whose edits make changed schedule a device update.
     */
    public static final Property signalNames = newProperty(Flags.USER_DEFINED_1, "*", null);

    public String getSignalNames() { return getString(signalNames); }

    public void setSignalNames(String v) { setString(signalNames, v, null); }

    public static final Property signalTypes = newProperty(Flags.USER_DEFINED_1, "*", null);

    public String getSignalTypes() { return getString(signalTypes); }

    public void setSignalTypes(String v) { setString(signalTypes, v, null); }

    public static final Property programs = newProperty(Flags.USER_DEFINED_1, "*", null);

    public String getPrograms() { return getString(programs); }

    public void setPrograms(String v) { setString(programs, v, null); }

    /**
     * Compared against incoming event targets by accepts(BCadrEventTargets) through
     * BCadrEventTargets.matches.
     */
    public static final Property eventTargets = newProperty(Flags.USER_DEFINED_1, BCadrEventTargets.NULL, null);

    public BCadrEventTargets getEventTargets() { return (BCadrEventTargets)get(eventTargets); }

    public void setEventTargets(BCadrEventTargets v) { set(eventTargets, v, null); }

    public static final Property signalTargets = newProperty(Flags.USER_DEFINED_1, BCadrSignalTargets.NULL, null);

    public BCadrSignalTargets getSignalTargets() { return (BCadrSignalTargets)get(signalTargets); }

    public void setSignalTargets(BCadrSignalTargets v) { set(signalTargets, v, null); }

    /**
     * Slot path ord of the signal that currently drives this point. cadrUpdate sets it, and
     * resolveSignal clears it when it cannot be resolved; DEFAULT_ON_CLONE keeps copies from
     * inheriting the binding.
     */
    public static final Property signal = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, BOrd.NULL, null);

    public BOrd getSignal() { return (BOrd)get(signal); }

    public void setSignal(BOrd v) { set(signal, v, null); }

    public static final Property eventId = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, "", null);

    public String getEventId() { return getString(eventId); }

    public void setEventId(String v) { setString(eventId, v, null); }

    /**
     * Ramp start copied from the event; it is reset to NULL when the event reports a negative ramp
     * time.
     */
    public static final Property rampStart = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, BAbsTime.NULL, null);

    public BAbsTime getRampStart() { return (BAbsTime)get(rampStart); }

    public void setRampStart(BAbsTime v) { set(rampStart, v, null); }

    public static final Property eventStart = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, BAbsTime.NULL, null);

    public BAbsTime getEventStart() { return (BAbsTime)get(eventStart); }

    public void setEventStart(BAbsTime v) { set(eventStart, v, null); }

    public static final Property eventEnd = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, BAbsTime.NULL, null);

    public BAbsTime getEventEnd() { return (BAbsTime)get(eventEnd); }

    public void setEventEnd(BAbsTime v) { set(eventEnd, v, null); }

    public static final Property recoveryEnd = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, BAbsTime.NULL, null);

    public BAbsTime getRecoveryEnd() { return (BAbsTime)get(recoveryEnd); }

    public void setRecoveryEnd(BAbsTime v) { set(recoveryEnd, v, null); }

    public static final Property eventState = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, BCadrEventState.idle, null);

    public BCadrEventState getEventState() { return (BCadrEventState)get(eventState); }

    public void setEventState(BCadrEventState v) { set(eventState, v, null); }

    public static final Property testEvent = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, false, null);

    public boolean getTestEvent() { return getBoolean(testEvent); }

    public void setTestEvent(boolean v) { setBoolean(testEvent, v, null); }

    public static final Property nextIntervalStart = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, BAbsTime.NULL, null);

    public BAbsTime getNextIntervalStart() { return (BAbsTime)get(nextIntervalStart); }

    public void setNextIntervalStart(BAbsTime v) { set(nextIntervalStart, v, null); }

    /**
     * Hidden action that reports the owning device's is2b flag through doIs2b.
     */
    public static final Action is2b = newAction(Flags.HIDDEN, null);

    public BBoolean is2b() { return (BBoolean)invoke(is2b, null, null); }

    public static final Action optOut = newAction(0, null);

    public void optOut() { invoke(optOut, null, null); }

    public static final Action optIn = newAction(0, null);

    public void optIn() { invoke(optIn, null, null); }

//  
//  Static
//  
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BCadrProxyExt.class);

//  
//  Lifecycle
//  
    public void changed(Property p, Context cx)
    {
        // Cache resets and rescheduling happen only while running, so property loads before start
        // do not trigger device work.
        if (isRunning())
        {
            // Drops the cached signal or matcher tied to the edited property so the next use
            // rebuilds it from the new value.
            if (p.equals(signal))
                signalRef = null;
            else if (p.equals(signalNames))
                tgSignalNames = null;
            else if (p.equals(signalTypes))
                tgSignalTypes = null;
            else if (p.equals(programs))
                tgMarkets = null;

            // Any filter edit asks the device to re-evaluate one second later; for example, an
            // edit at time t ms schedules the update for t + 1000 ms.
            if (Flags.isUserDefined1(this, p))
                getCadrDevice().scheduleUpdate(System.currentTimeMillis() + 1000L);
        }

        super.changed(p, cx);
    }

//  
//  Action implementations
//  
    public BBoolean doIs2b()
    {
        return BBoolean.make(getCadrDevice().is2b());
    }

    public void doOptIn()
    {
        // Does nothing if the signal or its event cannot be found, and sets the flag only when it
        // actually changes, which avoids a redundant property change.
        BCadrSignal sig = resolveSignal();
        if (sig == null) return;

        BCadrEvent evt = sig.getEvent();
        if (evt == null) return;
        if (!evt.getOptIn())
            evt.setOptIn(true);
    }

    public void doOptOut()
    {
        BCadrSignal sig = resolveSignal();
        if (sig == null) return;

        BCadrEvent evt = sig.getEvent();
        if (evt == null) return;
        if (evt.getOptIn())
            evt.setOptIn(false);
    }

//  
//  Read/Write 
//  
    public Type getDeviceExtType()
    {
        return BCadrPointDeviceExt.TYPE;
    }

    /**
     * Read-write only when the parent point is writable; even then write() sends nothing.
     */
    public BReadWriteMode getMode()
    {
        if (getParent() instanceof BIWritablePoint)
            return BReadWriteMode.readWrite;
        return BReadWriteMode.readonly;
    }

    public BCadrDevice getCadrDevice()
    {
        // Walks up the parent chain, starting with this object, and caches the first BCadrDevice
        // it finds. If none is found the result is null and the search runs again on the next
        // call; stopped clears the cache.
        if (device == null)
        {
            for (BComplex cur = this; cur != null; cur = cur.getParent())
            {
                if (cur instanceof BCadrDevice)
                {
                    device = (BCadrDevice)cur;
                    break;
                }
            }
        }
        return device;
    }

    public BCadrNetwork getCadrNetwork()
    {
        return getCadrDevice().getCadrNetwork();
    }

    /**
     * Queues the action on the network instead of running it on the caller's thread, and returns
     * no future.
     */
    public IFuture post(Action a, BValue arg, Context cx)
    {
        getCadrNetwork().enqueue(new Invocation(this, a, arg, cx));
        return null;
    }

    public void readNull()
    {
        // Returns early when the out value already has null status and matches the read value,
        // which avoids repeating a null read.
        BStatusValue cur = getParentPoint().getOutStatusValue();
        if ((cur.getStatus().isNull())
                && (getReadValue().equivalent(cur))) return;

        readOk(makeValue(0, BStatus.nullStatus));
    }

    /**
     * Converts the double to the parent's out value type: numbers as they are, booleans as
     * non-zero, enums as a truncated ordinal, and anything else as text. For example, 2.7 becomes
     * ordinal 2 on an enum point and "2.7" on a string point. It skips the read when the out value
     * is ok, matches the read value and already holds the same converted value.
     */
    public void readOk(double val)
    {
        BStatusValue cur = getParentPoint().getOutStatusValue();
        BStatusValue rv = getReadValue();
        if (cur instanceof BINumeric)
        {
            if ((cur.getStatus().isOk()) && (cur.equivalent(rv)))
                if (((BINumeric)cur).getNumeric() == val) return;
            readOk(new BStatusNumeric(val, BStatus.ok));
        }
        else if (cur instanceof BIBoolean)
        {
            boolean bool = val != 0;
            if ((cur.getStatus().isOk()) && (cur.equivalent(rv)))
                if (((BIBoolean)cur).getBoolean() == bool) return;
            readOk(new BStatusBoolean(bool, BStatus.ok));
        }
        else if (cur instanceof BIEnum)
        {
            int ord = (int)val;
            if ((cur.getStatus().isOk()) && (cur.equivalent(rv)))
                if (((BIEnum)cur).getEnum().getOrdinal() == ord) return;
            readOk(new BStatusEnum(BDynamicEnum.make((int)val), BStatus.ok));
        }
        else
        {
            String str = String.valueOf(val);
            if ((cur.getStatus().isOk()) && (cur.equivalent(rv)))
                if (cur.getValueValue().toString().equals(str)) return;
            readOk(new BStatusString(str, BStatus.ok));
        }
    }

    /**
     * Empty because values are pushed by cadrUpdate rather than fetched when a subscription starts
     * or ends.
     */
    public void readSubscribed(Context cx) throws Exception
    {
    }

    public void readUnsubscribed(Context cx) throws Exception
    {
    }

    public void setStale(boolean stale, Context cx)
    {
    }


//  
//  Lifecycle
//  
    public void started()
            throws Exception
    {
        // migrate the old "marketContexts" property to "programs"
        Property p = getProperty("marketContexts");
        // When the legacy slot exists, its value is copied into programs and the slot is removed,
        // so this migration runs only once per component.
        if (p != null)
        {
            set("programs", get(p));
            remove(p);
        }

        // Registers with the device so this object receives cadrUpdate calls, and creates the
        // dynamic next-interval slot with null status if it does not exist yet.
        getCadrDevice().addTarget(this);
        if (getNextIntervalValue() == null)
            setNextIntervalValue(makeValue(0, BStatus.nullStatus));

        super.started();
    }

    public void stopped()
            throws Exception
    {
        // Unregisters and drops the cached device so that a restart looks up the parent chain
        // again.
        getCadrDevice().removeTarget(this);
        device = null;

        super.stopped();
    }

//  
//  Writes
//  
    public boolean write(Context cx)
    {
        // Returns false because nothing is ever written out to the device.
        return false;
    }

    public boolean accepts(BCadrEventTargets arg)
    {
        return getEventTargets().matches(arg);
    }

    public boolean accepts(BCadrSignalTargets arg)
    {
        return getSignalTargets().matches(arg);
    }

    public boolean acceptsMarketContext(String arg)
    {
        // Built on first use and kept until changed clears it after a programs edit.
        if (tgMarkets == null)
            tgMarkets = new Target(getPrograms());
        return tgMarkets.matches(arg);
    }

    public boolean acceptsSignal(String name, String type)
    {
        if (tgSignalNames == null)
            tgSignalNames = new Target(getSignalNames());
        // Checks the name first; the type matcher is never built or consulted when the name fails
        // to match.
        if (!tgSignalNames.matches(name))
            return false;

        if (tgSignalTypes == null)
            tgSignalTypes = new Target(getSignalTypes());
        return tgSignalTypes.matches(type);
    }

    public void cadrUpdate(BCadrSignal signal)
    {
        BCadrSignal cur = resolveSignal();
        // A null argument means "re-evaluate", so the currently resolved signal, possibly null, is
        // used instead.
        if (signal == null) // it means re-evaluate
            signal = cur;
        // Only a non-null new signal can reach setSignal here. While running, setting the ord
        // makes changed clear signalRef, so the next resolve fetches the new signal.
        if (signal != cur) // there was a change
            setSignal(signal.getSlotPathOrd());

        // With no signal, the state, id, ord, next interval and test flag are each reset only if
        // they differ from their defaults, and then a null read is applied.
        if (signal == null)
        {
            if (!getEventState().equivalent(BCadrEventState.idle))
                setEventState(BCadrEventState.idle);
            if (getEventId().length() > 0)
                setEventId("");
            if (!getSignal().isNull())
                setSignal(BOrd.NULL);
            if (!getNextIntervalStart().isNull())
                setNextIntervalStart(BAbsTime.NULL);
            if (!getNextIntervalValue().isNull())
                setNextIntervalValue(makeValue(0, BStatus.nullStatus));
            if (getTestEvent())
                setTestEvent(false);
            readNull();
            return;
        }

        BCadrEvent evt = signal.getEvent();

        BCadrEventState state = evt.getEventState();
        if (!state.equivalent(getEventState()))
            setEventState(state);

        if (!getEventId().equals(evt.getEventId()))
            setEventId(evt.getEventId());

        if (getTestEvent() != evt.getTestEvent())
            setTestEvent(evt.getTestEvent());

        long time;
        time = evt.actualRampStart();
        // A negative ramp time means the event has no ramp, so the property is cleared instead.
        if (time < 0)
        {
            if (!getRampStart().isNull()) setRampStart(BAbsTime.NULL);
        }
        else if (time != getRampStart().getMillis())
            setRampStart(BAbsTime.make(time));

        time = evt.actualEventStart();
        // Times are compared in millis and set only when they change, which avoids needless change
        // events.
        if (time != getEventStart().getMillis())
            setEventStart(BAbsTime.make(time));

        time = evt.actualEventEnd();
        if (time != getEventEnd().getMillis())
            setEventEnd(BAbsTime.make(time));

        time = evt.actualRecoveryEnd();
        if (time != getRecoveryEnd().getMillis())
            setRecoveryEnd(BAbsTime.make(time));

        // Set the units based on the unit configured at the signal level
        BUnit su = signal.getUnit();
        // The device facets always follow the signal's unit, compared by reference. The parent
        // point takes the unit only when it has none, so a unit already set on the point is kept.
        if (!su.isNull())
        {
            // Set the units for the device ext
            BFacets f = getDeviceFacets();
            BUnit u = (BUnit)f.get("units");
            if (u != su)
            {
                f = BFacets.make(f, "units", su);
                setDeviceFacets(f);
            }
            // Set the units for the parent point
            f = getParentPoint().getFacets();
            u = (BUnit)f.get("units");
            if (u == null || u.isNull())
            {
                f = BFacets.make(f, "units", su);
                getParentPoint().setFacets(f);
            }
        }

        // Stays true unless a next interval with a payload is found, and then drives the cleanup
        // at the end.
        boolean nextIsNull = true;
        // A finished event produces a null read and no next-interval data.
        if (state.isFinished())
        {
            // if event is finished, don't bother to read any data at all
            readNull();
        }
        else
        {
            BAbsTime now = BAbsTime.now();
            // Looks up the interval that is active now, measured from the event's actual start;
            // when no interval is active the point reads null.
            BCadrInterval ivl = signal.activeInterval(evt.actualEventStart(), now.getMillis());
            if (ivl == null)
                readNull();
            else
                readOk(ivl.getPayload());

            // A positive result is the start time of the next interval. Its value is found by
            // asking which interval is active at that instant, so a next start at T ms uses
            // activeInterval(start, T).
            long ms = signal.nextIntervalStart(evt.actualEventStart(), now.getMillis());
            if (ms > 0)
            {
                ivl = signal.activeInterval(evt.actualEventStart(), ms);
                if (ivl != null)
                {
                    nextIsNull = false;

                    setNextIntervalStart(BAbsTime.make(ms));
                    setNextIntervalValue(makeValue(ivl.getPayload(), BStatus.ok));
                }
            }
        }
        // Clears the next-interval properties when no upcoming interval with a payload exists.
        if (nextIsNull)
        {
            if (!getNextIntervalStart().isNull())
                setNextIntervalStart(BAbsTime.NULL);
            if (!getNextIntervalValue().isNull())
                setNextIntervalValue(makeValue(0, BStatus.nullStatus));
        }
    }

    /**
     * nextIntervalValue is a dynamic slot that may be absent; a missing slot is reported as a
     * null-status value of the parent's type.
     */
    BStatusValue getNextIntervalValue()
    {
        BStatusValue ret = (BStatusValue)get("nextIntervalValue");
        if (ret == null)
            ret = makeValue(0, BStatus.nullStatus);
        return ret;
    }

    void setNextIntervalValue(BStatusValue value)
    {
        // The first set adds the slot with read-only and default-on-clone flags and a display
        // name; later calls only update its value.
        if (get("nextIntervalValue") == null)
        {
            Property prop = add("nextIntervalValue", value, Flags.READONLY | Flags.DEFAULT_ON_CLONE);
            setDisplayName(prop, BFormat.make("Next Interval Value"), null);
        }
        else
            set("nextIntervalValue", value);
    }

    /**
     * Builds display facets that hide the time zone and show seconds.
     */
    private static BFacets makeTimeFacets()
    {
        BFacets f = BFacets.NULL;
        f = BFacets.make(f, "showTimeZone", BBoolean.FALSE);
        f = BFacets.make(f, "showSeconds", BBoolean.TRUE);
        return f;
    }

    /**
     * Builds a status value of the same kind as the parent's out value, using the same conversions
     * as readOk(double).
     */
    private BStatusValue makeValue(double val, BStatus status)
    {
        BStatusValue cur = getParentPoint().getOutStatusValue();
        if (cur instanceof BINumeric)
            return new BStatusNumeric(val, status);

        if (cur instanceof BIBoolean)
            return new BStatusBoolean(val != 0, status);

        if (cur instanceof BIEnum)
            return new BStatusEnum(BDynamicEnum.make((int)val), status);

        return new BStatusString(String.valueOf(val), status);
    }

    // resolve the signal ord, clearing it if it cannot be resolved
    private BCadrSignal resolveSignal()
    {
        // The resolved signal is cached until the ord changes or it leaves the station. If
        // resolution throws, including a failed cast, the ord is cleared and null is returned.
        if ((signalRef == null) || !signalRef.isRunning())
        {
            BOrd o = getSignal();
            if (o.isNull()) return null;
            try
            {
                // Resolves the ord relative to this component; a failed lookup or a failed cast
                // lands in the catch block.
                signalRef = (BCadrSignal)getSignal().get(this);
            }
            catch (Exception x)
            {
                // Clearing the ord while running also makes changed reset signalRef.
                setSignal(BOrd.NULL);
            }
        }
        return signalRef;
    }

    /**
     * Case-insensitive matcher for one filter string, for example "HVAC" matches "hvac". Text with
     * commas is split by Csv.readRow into a set, while text without commas is compared as a single
     * value.
     */
    private static class Target
    {
        Target(String s)
        {
            s = s.toUpperCase();
            if ((s.length() == 0) || s.equals("*"))
                wild = true;
            else if (s.indexOf(',') < 0)
                val = s;
            else
            {
                set = new TreeSet();
                set.addAll(Csv.readRow(s, ',', null));
            }
        }

        public boolean matches(String arg)
        {
            if (wild) return true;
            // When the matcher is not a wildcard, a null or empty argument never matches.
            if ((arg == null) || (arg.length() == 0))
                return false;
            arg = arg.toUpperCase();
            if (val != null)
                return val.equals(arg);
            return set.contains(arg);
        }

        private boolean wild = false;
        private Set set;
        private String val;
    }

    /**
     * Cached by getCadrDevice and cleared in stopped.
     */
    private BCadrDevice device = null;
    /**
     * Cache of the resolved signal, cleared by changed when the signal ord is edited.
     */
    private BCadrSignal signalRef;

    /**
     * Lazily built matchers, each reset to null by changed when its source property is edited.
     */
    private Target tgMarkets;
    private Target tgSignalNames;
    private Target tgSignalTypes;
}
