package com.ca.adr.report;

import com.ca.adr.message.ReportMessage;

import java.util.ArrayList;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

/**
 * This is the base class used to describe a telemetry report request.
 */
public abstract class BTelemetryRequest
    extends BCadrReportRequest
{

  public int getBufferSize()              { return getInt(bufferSize); }
  public void setBufferSize(int v)        { setInt(bufferSize, v, null); }
  /**
   * This counts the intervals currently buffered, at most 1000. It is transient, so it reads 0
   * after a restart.
   */
  public static final Property bufferSize =         newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

  public void reportBack() { invoke(reportBack, null, null); }
  public static final Action reportBack =         newAction(Flags.HIDDEN | Flags.ASYNC, null);

  public void updateBuffer() { invoke(updateBuffer, null, null); }
  public static final Action updateBuffer =         newAction(Flags.HIDDEN | Flags.ASYNC, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTelemetryRequest.class);

  /**
   * Start subscription and scheduling when ready.
   */
  public void atSteadyState() throws Exception
  {
    super.atSteadyState();
    // Subscribing keeps the source components active. Events are ignored because values are read
    // when the buffer updates.
    this.subscriber = new MySubscriber();

    // subscribe to all data points in the report
    ArrayList reports = getReports();
    for (int i=reports.size(); --i>=0;)
    {
      BCadrReport rpt = (BCadrReport)reports.get(i);
      Object o = rpt.resolveSource();
      if (o instanceof BComponent) this.subscriber.subscribe((BComponent)o);
    }

    // start our two clock aligned scheduled jobs:
    //   - updateBuffer: Add current values to our buffer on clock ticks spaced
    //                   at the updateBufferRate start at lastUpdate or if null
    //                   the startTime
    //   - reportBack: Report our buffer on clock ticks spaced at the reportBackRate
    //                 which are directly after the most recently expected
    //                 update buffer time

    if (getUpdateBufferRate().getMillis() == 0L || getReportBackRate().getMillis() == 0L)
    {
      // cancel when done with this one shot
      if (!getDevice().getEnabled())
      {
        cancelNow();
        return;
      }

      if (!getEndTime().isNull()) setEndTime(BAbsTime.NULL);
      cancelAfterNext(); // sets cancelled as a side effect

      // report immediately
      doUpdateBuffer();
      reportBack();
      return;
    }

    // find the first reportBack-aligned time that is not before now
    BAbsTime start = getLastUpdate();
    if (start.isNull()) start = getStartTime();
    BAbsTime now = Clock.time();
    // Step by reportBackRate until the time is not before now. For example, a 10:00 start, a
    // 15-minute rate and a 10:40 now give 10:45. Zero rates returned above, so this loop always
    // ends.
    for (; start.isBefore(now); start = start.add(getReportBackRate()));

    // start clock aligned updateBuffer; add 10 ms just to avoid big churn at the minute
    this.updateBufferTicket = Clock.schedulePeriodically(this, start.add(BRelTime.make(10L)), getUpdateBufferRate(), updateBuffer, null);

    // next reportBack time is a rate from last expected
    start = start.add(getReportBackRate());
    // The first report back comes one reportBack period after the first buffer update. In the
    // example above, buffering starts at 10:45:00.010 and the first report back is at 11:00.
    this.reportBackTicket = Clock.schedulePeriodically(this, start, getReportBackRate(), reportBack, null);
  }

  /**
   * Cancel this request after the next reportBack.
   */
  public void cancelAfterNext() { this.canceled = true; }

  /**
   * Cancel this request as soon as possible.
   */
  public void cancelNow()
  {
    // Unlike stopped, this also removes the request from its parent. Any error during removal is
    // ignored.
    if (this.updateBufferTicket != null) this.updateBufferTicket.cancel();
    this.updateBufferTicket = null;

    if (this.reportBackTicket != null) this.reportBackTicket.cancel();
    this.reportBackTicket = null;

    // remove from parent
    BComplex parent = getParent();
    if (parent != null)
    {
      Property p = getPropertyInParent();
      if (p != null)
      {
        try { parent.asComponent().remove(p); } catch (Exception e) { }
      }
    }
  }

  /**
   * Update our buffer with the current values of the data points.
   */
  public void doUpdateBuffer()
  {
    BAbsTime end = getEndTime();
    BAbsTime now = Clock.time();
    // Once past the end time, the request removes itself instead of buffering.
    if (!end.isNull() && now.isAfter(end))
    {
      cancelNow();
      return;
    }

    // create interval for current data
    XElem interval = ReportMessage.makeInterval(now, this);

    // for each point add interval payload
    ArrayList reports = getReports();
    for (Object o : reports)
    {
      final BCadrReport report = (BCadrReport)o;
      // A source that does not resolve to a component, such as a history, is passed as null. A
      // null payload from the subclass leaves that report out of the interval.
      final Object resolved = report.resolveSource();
      final BComponent source = resolved instanceof BComponent ? (BComponent)resolved : null;
      final XElem pyld = encodeIntervalPayload(report, source);
      if (pyld != null) interval.addContent(pyld);
    }

    // add interval to oadrReport
    XElem intervals;
    // The same lock guards the report swap in doReportBack and the restore in onReportFailed, so
    // the trim below never touches a report being sent. The report is created lazily on the first
    // interval after each swap.
    synchronized(this)
    {
      if (this.oadrReport == null)
        this.oadrReport = ReportMessage.makeOadrReport(now, this);
      intervals = this.oadrReport.elem("intervals");
      intervals.addContent(interval);

      // max last 1000 intervals
      while (intervals.contentSize() > 1000)
        intervals.removeContent(0);
    }

    setBufferSize(intervals.contentSize());
  }

  /**
   * Report the current buffer values on our way to the VTN.
   */
  public void doReportBack()
  {
    // check for end time
    final BAbsTime end = getEndTime();
    if (!end.isNull() && Clock.time().isAfter(end))
    {
      cancelNow();
      return;
    }

    // grab the report we accumulate, and make new one
    XElem rpt;
    // Swapping under the lock sends later intervals into a fresh report rather than the one being
    // sent.
    synchronized(this) { rpt = this.oadrReport; this.oadrReport = null; }
    // When nothing was buffered since the last send, nothing is sent and a pending cancel waits
    // for a later call.
    if (rpt == null) return;

    // enqueue the message with the response handler
    enqueue(new ReportMessage(this, rpt));

    // if cancelled
    if (canceled) cancelNow();
  }

  /**
   * The failed report becomes the pending buffer, so the next reportBack sends it again, followed
   * by whatever was buffered since the swap.
   */
  public void onReportFailed(XElem report) {
    // if a report back fails, roll back this attempt
    synchronized(this) {
      if (oadrReport != null)
        for (XElem ivl : oadrReport.elem("intervals").elems()) report.elem("intervals").addContent(ivl);
      oadrReport = report;
    }
  }

//////////////////////////////////////////////////////////////////
// Obj
//////////////////////////////////////////////////////////////////

  /**
   * Unregister if active.
   */
  public void stopped() throws Exception
  {
    // This releases the subscription and timers but, unlike cancelNow, leaves the request in its
    // parent.
    if (this.subscriber != null) this.subscriber.unsubscribeAll();
    this.subscriber = null;

    if (this.updateBufferTicket != null) this.updateBufferTicket.cancel();
    this.updateBufferTicket = null;

    if (this.reportBackTicket != null) this.reportBackTicket.cancel();
    this.reportBackTicket = null;

    super.stopped();
  }


//////////////////////////////////////////////////////////////////
// Subclass Hooks
//////////////////////////////////////////////////////////////////

  /**
   * Build the interval payload for the data buffered interval XElem.
   */
  protected abstract XElem encodeIntervalPayload(BCadrReport report, BComponent dataSource);

//////////////////////////////////////////////////////////////////
// Support Classes
//////////////////////////////////////////////////////////////////

  private static class MySubscriber
    extends Subscriber
  {
    MySubscriber() {}
    /**
     * Events are deliberately ignored.
     */
    public void event(BComponentEvent event) {}
  }
  
//////////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////

  private MySubscriber subscriber;
  private Clock.Ticket updateBufferTicket;
  private Clock.Ticket reportBackTicket;
  private boolean canceled = false;
  private XElem oadrReport;
}
