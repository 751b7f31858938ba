/*
 * Base component for a report request. Its read-only properties hold the request id, the
 * specifier, a comma-separated list of data point names, a time window, and the update and
 * report-back rates. getReports turns the data point list into report components, found by escaped
 * slot name under the parent VEN's reports, and caches the list on first use. getVen walks up the
 * parent chain to find that VEN and caches it too. cancelNow, cancelAfterNext and onReportFailed
 * do nothing here and are overridden by subclasses.
 */
package com.ca.adr.report;

import com.ca.adr.BCadrObject;
import com.ca.adr.BOadrVen2b;
import com.ca.adr.util.Csv;

import java.util.ArrayList;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

/**
 * This is the base class used to describe a report request.
 */
public class BCadrReportRequest
    extends BCadrObject
{

  public String getRequestId()              { return getString(requestId); }
  public void setRequestId(String v)        { setString(requestId, v, null); }
  public static final Property requestId =         newProperty(Flags.READONLY, "", null);

  public String getSpecifierId()              { return getString(specifierId); }
  public void setSpecifierId(String v)        { setString(specifierId, v, null); }
  public static final Property specifierId =         newProperty(Flags.READONLY, "", null);

  public String getDataPoints()              { return getString(dataPoints); }
  public void setDataPoints(String v)        { setString(dataPoints, v, null); }
  public static final Property dataPoints =         newProperty(Flags.READONLY, "", null);

  public BAbsTime getStartTime()              { return (BAbsTime)get(startTime); }
  public void setStartTime(BAbsTime v)        { set(startTime, v, null); }
  public static final Property startTime =         newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public BAbsTime getEndTime()              { return (BAbsTime)get(endTime); }
  public void setEndTime(BAbsTime v)        { set(endTime, v, null); }
  public static final Property endTime =         newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public BRelTime getUpdateBufferRate()              { return (BRelTime)get(updateBufferRate); }
  public void setUpdateBufferRate(BRelTime v)        { set(updateBufferRate, v, null); }
  /**
   * By default the buffer is updated every minute and reported back every hour.
   */
  public static final Property updateBufferRate =         newProperty(Flags.READONLY, BRelTime.MINUTE, null);

  public BRelTime getReportBackRate()              { return (BRelTime)get(reportBackRate); }
  public void setReportBackRate(BRelTime v)        { set(reportBackRate, v, null); }
  public static final Property reportBackRate =         newProperty(Flags.READONLY, BRelTime.HOUR, null);

  public BAbsTime getLastUpdate()              { return (BAbsTime)get(lastUpdate); }
  public void setLastUpdate(BAbsTime v)        { set(lastUpdate, v, null); }
  public static final Property lastUpdate =         newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCadrReportRequest.class);

  /**
   * Run atSteadyState if the station is already at steady state.
   */
  public void started() throws Exception
  {
    super.started();
    // Requests started after the station reached steady state still get atSteadyState, which
    // subclasses use to begin work.
    if (Sys.atSteadyState()) atSteadyState();
  }

  /**
   * Cancel this request as soon as possible.
   */
  public void cancelNow()
  {
    //subclass hook
  }

  /**
   * Cancel this request after the next reportBack.
   */
  public void cancelAfterNext()
  {
    //subclass hook
  }

  /**
   * Get the reports for this request.
   */
  protected ArrayList getReports()
  {
    // The list is built only once, so later changes to dataPoints do not affect the cached list.
    if (this.reports == null)
    {
      ArrayList sources = Csv.readRow(getDataPoints(), ',', null);
      this.reports = new ArrayList(sources.size());
      // The loop runs from the last name back to the first, so the list holds reports in reverse
      // order: "a,b" becomes [b, a]. Names that match no report are skipped.
      for (int i=sources.size(); --i>=0;)
      {
        // Names are escaped with SlotPath.escape before lookup, so a point name with characters
        // not legal in a slot name still matches its escaped slot.
        BCadrReport report = getReport(SlotPath.escape((String)sources.get(i)));
        if (report == null) continue;
        this.reports.add(report);
      }
    }

    return this.reports;
  }

  /**
   * Get the parent ven for this request.
   */
  public BOadrVen2b getVen()
  {

    BComplex comp = getParent();
    // The walk stops at the first BOadrVen2b ancestor or at the root. Once ven is set, later calls
    // skip the walk, and if no VEN ancestor exists the result is null.
    for (; comp != null && this.ven == null; comp = comp.getParent())
    {
      if (comp instanceof BOadrVen2b)
      {
        this.ven = (BOadrVen2b)comp;
        break;
      }
    }

    return this.ven;
  }

  public void onReportFailed(XElem report) {
  }

  private BCadrReport getReport(String name)
  {
    // Looks up the child with this name under the VEN's reports container.
    return (BCadrReport)getVen().getReports().get(name);
  }

  private BOadrVen2b ven;
  private ArrayList reports;
}
