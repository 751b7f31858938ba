package com.ca.adr.event;

import com.ca.adr.BCadrObject;
import com.ca.adr.util.BCadrSignalTargets;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.xml.XElem;

/**
 * BCadrSignal represents an OpenADR event signal.
 *
 */
/*
Event Signals represent distinct underlying event information that can be interpreted by VENs.
All Signals within an event are assumed to have the same start time. However, each signal may have a
different number of interval periods or interval durations that represent a data item.
*/
public class BCadrSignal
  extends BCadrObject
{
  // Property getters and setters

  /**
   * Get the signalId property.
   * Typically a string of ordinary integers starting from 1 identifying this signal inside of the event.
   *
   * @return the signalId as a String
   */
  public String getSignalId()
  {
    return getString(signalId);
  }

  /**
   * Set the signalId property.
   * Typically a string of ordinary integers starting from 1 identifying this signal inside of the event.
   *
   * @param v - the signalId to set
   */
  public void setSignalId(String v)
  {
    setString(signalId, v, null);
  }

  /**
   * property signalId
   * Typically a string of ordinary integers starting from 1 identifying this signal inside of the event.
   */
  public static final Property signalId = newProperty(Flags.READONLY, "", null);

  /**
   * Get the signalName property.
   * String name identifying the type of Signal.
   *
   * @return the signalName as a String
   */
  public String getSignalName()
  {
    return getString(signalName);
  }

  /**
   * Set the signalName property.
   * String name identifying the type of Signal.
   *
   * @param v - the signalName to set
   */
  public void setSignalName(String v)
  {
    setString(signalName, v, null);
  }

  /**
   * property signalName
   * String name identifying the type of Signal.
   */
  public static final Property signalName = newProperty(Flags.READONLY, "", null);

  /**
   * Get the signalType property.
   * Indication of how the cumulative signal should be handled as it is modified throughout the duration of the event.
   *
   * @return the signalType as a String
   */
  public String getSignalType()
  {
    return getString(signalType);
  }

  /**
   * Set the signalType property.
   * Indication of how the cumulative signal should be handled as it is modified throughout the duration of the event.
   *
   * @param v - the signalType to set
   */
  public void setSignalType(String v)
  {
    setString(signalType, v, null);
  }

  /**
   * property signalType Indication of how the cumulative signal should be handled as it is modified throughout the duration of the event.
   */
  public static final Property signalType = newProperty(Flags.READONLY, "", null);

  /**
   * Get the targets property.
   *
   * @return the targets as a BCadrSignalTargets
   */
  public BCadrSignalTargets getTargets()
  {
    return (BCadrSignalTargets) get(targets);
  }

  /**
   * Set the targets property.
   *
   * @param v - the targets to set
   */
  public void setTargets(BCadrSignalTargets v)
  {
    set(targets, v, null);
  }

  /**
   * property targets An optional Target list that identifies the target that applies only to this signal. Note: that this target applies only to this signal and not the entire event. If this element is missing or null, then the Event is implicitly targeted to all VENS and all VEN Resources named within the Event and its Signals
   */
  public static final Property targets = newProperty(Flags.READONLY, BCadrSignalTargets.NULL, null);

  /**
   * Get the unit property.
   *
   * @return the unit as a BUnit
   */
  public BUnit getUnit()
  {
    return (BUnit) get(unit);
  }

  /**
   * Set the unit property.
   *
   * @param v - the unit to set
   */
  public void setUnit(BUnit v)
  {
    set(unit, v, null);
  }

  /**
   * property unit A descriptive unit of measure of the cumulative results of the event indicated by this signal at all intervals. This value applies only if the intervals do not contain a value for the unit measure.
   */
  public static final Property unit = newProperty(Flags.READONLY, BUnit.NULL, null);
  // End Properties

  // Type

  @Override
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BCadrSignal.class);

  ////////////////////////////////////////////////////////////////
  // Interval Duration
  ////////////////////////////////////////////////////////////////

  public BCadrInterval activeInterval(long actualStart, long time)
  {
    // An event that has not started yet has no active interval.
    if (actualStart > time)
    {
      return null;
    }
    long cur = actualStart;
    // Intervals are taken in child order and laid end to end from actualStart. Example: durations
    // 10 and 20 ms from start 0; time 15 gives the second interval, and time 10 also gives the
    // second, since each interval ends just before its end boundary.
    BCadrInterval[] ivls = (BCadrInterval[]) getChildren(BCadrInterval.class);
    for (BCadrInterval ivl : ivls)
    {
      long millis = ivl.getDuration().getMillis();
      // A zero duration marks an open-ended interval, which stays active for any later time.
      if (millis == 0)
      {
        return ivl;
      }
      cur += ivl.getDuration().getMillis();
      if (cur > time)
      {
        return ivl;
      }
    }
    // Null when there are no intervals or time is at or past the end of the last one.
    return null;
  }

  ////////////////////////////////////////////////////////////////
  // Accessors
  ////////////////////////////////////////////////////////////////

  public BCadrInterval firstInterval()
  {
    BCadrInterval[] ivls = (BCadrInterval[]) getChildren(BCadrInterval.class);
    // Null when the signal has no intervals.
    return (ivls.length > 0) ? ivls[0] : null;
  }

  public BCadrEvent getEvent()
  {
    // The parent must be a BCadrEvent; any other parent makes this cast throw.
    return (BCadrEvent) getParent();
  }

  /**
   * Get the icon for this node.
   * Override if customization is needed.
   */
  @Override
  public BIcon getIcon()
  {
    return icnSgl;
  }

  /**
   * Get the intervals
   */
  public List getIntervals(List bucket)
  {
    // A given bucket is appended to and keeps its existing contents; null gets a fresh list.
    if (bucket == null)
    {
      bucket = new ArrayList();
    }
    BCadrInterval[] ivls = (BCadrInterval[]) getChildren(BCadrInterval.class);
    bucket.addAll(Arrays.asList(ivls));
    return bucket;
  }

  ////////////////////////////////////////////////////////////////
  // Updates
  ////////////////////////////////////////////////////////////////

  public long nextIntervalStart(long actualStart, long time)
  {
    if (actualStart > time)
    {
      // Before the event starts, the next boundary is the event start itself.
      return actualStart;
    }
    long cur = actualStart;
    BCadrInterval[] ivls = (BCadrInterval[]) getChildren(BCadrInterval.class);
    for (BCadrInterval ivl : ivls)
    {
      long millis = ivl.getDuration().getMillis();
      if (millis == 0)
      {
        // An open-ended interval has no end, so there is no next start.
        return -1L;
      }
      cur += millis;
      if (cur > time)
      {
        // The end of the interval holding time is the start of the next. Example: durations 10 and
        // 20 ms from start 0 at time 15 give 30.
        return cur;
      }
    }
    // -1 also when there are no intervals or time is past the last boundary.
    return -1L;
  }

  /**
   * Pretty print
   */
  protected void prettyPrint(PrintWriter out)
  {
    String indent = "  ";
    out.println("Signal ID: " + getSignalId());
    out.print(indent);
    out.println("Name: " + getSignalName());
    out.print(indent);
    out.println("Type: " + getSignalType());
    out.print(indent);
    out.println("Targets: " + getTargets());
    List list = getIntervals(null);
    for (Object o : list)
    {
      ((BCadrInterval) o).prettyPrint(out);
    }
  }

  ////////////////////////////////////////////////////////////////
  // Signal
  ////////////////////////////////////////////////////////////////

  void update(XElem signal)
    throws Exception
  {
    String sn = text(signal, "signalName");
    setSignalName(sn);
    String st = text(signal, "signalType");
    setSignalType(st);
    BCadrSignalTargets tgts =
      (BCadrSignalTargets) BCadrSignalTargets.NULL.decodeXml(elems(elem(signal, "eiTarget", false), null));
    // The targets property is set only when the decoded list differs from the current one.
    if (!getTargets().equals(tgts))
    {
      setTargets(tgts);
    }
    // A unit is derived only for these four signal names; any other name leaves the current unit
    // in place.
    if (sn.equals(snLoadDispatch) || sn.equals(snBidLoad))
    {
      updatePowerUnits(signal);
    }
    else if (sn.equals(snBidEnergy) || sn.equals(snChargeState))
    {
      updateEnergyUnits(signal);
    }
    updateIntervals(elems(elem(signal, "intervals"), "interval"));
    // Wakes at most one thread waiting on the BCadrSignal class monitor.
    synchronized (BCadrSignal.class)
    {
      BCadrSignal.class.notify();
    }
  }

  void updateIntervals(XElem[] ivls)
    throws Exception
  {
    // Each incoming interval i reuses the child named "interval" + i, so existing components are
    // updated in place.
    Map map = getIntervals();
    int len = ivls.length;
    for (int i = 0; i < len; ++i)
    {
      String name = "interval" + i;
      BCadrInterval ivl = (BCadrInterval) map.remove(name);
      if (ivl == null)
      {
        ivl = new BCadrInterval();
        add(name, ivl);
      }
      ivl.update(ivls[i]);
    }
    // Children left over had no matching index and are removed. Example: three stored and two
    // received removes interval2; an empty array removes all.
    for (Object o : map.values())
    {
      Property p = ((BCadrInterval) o).getPropertyInParent();
      remove(p);
    }
  }

  /**
   * The first of energyReal, energyApparent and energyReactive present decides the unit. A missing
   * or "none" scale code gives the base unit; any other unlisted code leaves the unit unchanged.
   */
  private void updateEnergyUnits(XElem signal)
  {
    // siScaleFactor is not supported
    XElem e = opt(signal, "energyReal");
    if (e != null)
    {
      String scale = text(e, "siScaleCode", false);
      if (scale == null)
      {
        setUnit(BUnit.getUnit("watt hour"));
      }
      else if ("k".equals(scale))
      {
        setUnit(BUnit.getUnit("kilowatt hour"));
      }
      else if ("M".equals(scale))
      {
        setUnit(BUnit.getUnit("megawatt hour"));
      }
      else if ("none".equals(scale))
      {
        setUnit(BUnit.getUnit("watt hour"));
      }
      return;
    }
    e = opt(signal, "energyApparent");
    if (e != null)
    {
      String scale = text(e, "siScaleCode", false);
      if (scale == null)
      {
        setUnit(BUnit.getUnit("volt ampere hour"));
      }
      else if ("k".equals(scale))
      {
        setUnit(BUnit.getUnit("kilovolt ampere hour"));
      }
      else if ("M".equals(scale))
      {
        setUnit(BUnit.getUnit("megavolt ampere hour"));
      }
      else if ("none".equals(scale))
      {
        setUnit(BUnit.getUnit("volt ampere hour"));
      }
      return;
    }
    e = opt(signal, "energyReactive");
    if (e != null)
    {
      String scale = text(e, "siScaleCode", false);
      if (scale == null)
      {
        setUnit(BUnit.getUnit("volt ampere hour reactive"));
      }
      else if ("k".equals(scale))
      {
        setUnit(BUnit.getUnit("kilovolt ampere hour reactive"));
      }
      else if ("M".equals(scale))
      {
        setUnit(BUnit.getUnit("megavolt ampere hour reactive"));
      }
      else if ("none".equals(scale))
      {
        setUnit(BUnit.getUnit("volt ampere hour reactive"));
      }
      return;
    }
    // Reached only when none of the three energy elements is present.
    synchronized (BCadrSignal.class)
    {
      BCadrSignal.class.notify();
    }
  }

  ////////////////////////////////////////////////////////////////
  // Interval
  ////////////////////////////////////////////////////////////////

  private Map getIntervals()
  {
    // Used only for lookup and removal by name, so the string sort order of the keys has no
    // effect.
    TreeMap ret = new TreeMap<>();
    BCadrInterval[] ivls = (BCadrInterval[]) getChildren(BCadrInterval.class);
    for (BCadrInterval ivl : ivls)
    {
      ret.put(ivl.getName(), ivl);
    }
    return ret;
  }

  /**
   * Same rules as updateEnergyUnits; the "G" scale is mapped only for powerReal.
   */
  private void updatePowerUnits(XElem signal)
  {
    // siScaleFactor is not supported
    XElem e = opt(signal, "powerReal");
    if (e != null)
    {
      String scale = text(e, "siScaleCode", false);
      if (scale == null)
      {
        setUnit(BUnit.getUnit("watt"));
      }
      else if ("k".equals(scale))
      {
        setUnit(BUnit.getUnit("kilowatt"));
      }
      else if ("M".equals(scale))
      {
        setUnit(BUnit.getUnit("megawatt"));
      }
      else if ("G".equals(scale))
      {
        setUnit(BUnit.getUnit("gigawatt"));
      }
      else if ("none".equals(scale))
      {
        setUnit(BUnit.getUnit("watt"));
      }
      return;
    }
    e = opt(signal, "powerApparent");
    if (e != null)
    {
      String scale = text(e, "siScaleCode", false);
      if (scale == null)
      {
        setUnit(BUnit.getUnit("volt ampere"));
      }
      else if ("k".equals(scale))
      {
        setUnit(BUnit.getUnit("kilovolt ampere"));
      }
      else if ("M".equals(scale))
      {
        setUnit(BUnit.getUnit("megavolt ampere"));
      }
      else if ("none".equals(scale))
      {
        setUnit(BUnit.getUnit("volt ampere"));
      }
      return;
    }
    e = opt(signal, "powerReactive");
    if (e != null)
    {
      String scale = text(e, "siScaleCode", false);
      if (scale == null)
      {
        setUnit(BUnit.getUnit("volt ampere reactive"));
      }
      else if ("k".equals(scale))
      {
        setUnit(BUnit.getUnit("kilovolt ampere reactive"));
      }
      else if ("M".equals(scale))
      {
        setUnit(BUnit.getUnit("megavolt ampere reactive"));
      }
      else if ("none".equals(scale))
      {
        setUnit(BUnit.getUnit("volt ampere reactive"));
      }
      return;
    }
    // Reached only when none of the three power elements is present.
    synchronized (BCadrSignal.class)
    {
      BCadrSignal.class.notify();
    }
  }
}
