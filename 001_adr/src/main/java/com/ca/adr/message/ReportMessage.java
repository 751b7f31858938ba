/*
 * Builds and sends OpenADR 2.0b oadrUpdateReport messages for one report request. Static helpers
 * assemble the parts: makeOadrReport opens a report with its start time and an empty intervals
 * element, makeInterval makes one interval, and makeStatusPayload or makeUsagePayload build a
 * payload from a source component on top of makePayload. An instance wraps a prepared report;
 * execute adds the request's header fields, posts the update, and either records success or
 * cancels the request. If the message fails, onMessageFailed strips those header fields and hands
 * the report back to the request for another attempt.
 */
package com.ca.adr.message;

import com.ca.adr.report.BCadrReport;
import com.ca.adr.report.BCadrReportRequest;
import com.ca.adr.report.BTelemetryStatusReport;
import com.ca.adr.report.BTelemetryUsageRequest;
import com.ca.adr.util.Duration;

import javax.baja.naming.SlotPath;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.Clock;
import javax.baja.xml.XElem;

public class ReportMessage extends OadrMessage
{
  public ReportMessage(BCadrReportRequest request, XElem oadrReport)
  {
    // The message is addressed through the VEN device that owns the request.
    super(request.getVen());
    this.request   = request;
    this.oadrReport= oadrReport;
  }

  public static XElem makeOadrReport(BAbsTime ts, BCadrReportRequest req)
  {
    XElem oadrReport = new XElem(nsOadr2b, "oadrReport");
    oadrReport.addContent(x(nsXcal, "dtstart",
                            x(nsXcal, "date-time",  ts.encodeToString())));
                                
    // duration ?
    if (req instanceof BTelemetryUsageRequest){
      // Only usage telemetry carries a duration, and it is taken from the request's report-back
      // rate.
      String rate = Duration.make(req.getReportBackRate()).toString();
      oadrReport.addContent(x(nsXcal, "duration", x(nsXcal, "duration", rate)));
    }
  
    // The intervals element is added last and left empty.
    XElem intervals = new XElem(nsStrm, "intervals");
    oadrReport.addContent(intervals);
    return oadrReport;
  }

  public static XElem makeInterval(BAbsTime ts, BCadrReportRequest req)
  {
    XElem interval = new XElem(nsEi, "interval");
    interval.addContent(x(nsXcal, "dtstart",
                          x(nsXcal, "date-time", ts.encodeToString())));
    if (req instanceof BTelemetryUsageRequest){
      // For usage requests each interval lasts the update buffer rate, not the report-back rate
      // used for the whole report.
      String rate = Duration.make(req.getUpdateBufferRate()).toString();
      interval.addContent(x(nsXcal, "duration", x(nsXcal, "duration", rate)));
    }
    
    return interval;
  }


  public static XElem makeStatusPayload(
      BCadrReportRequest req, BCadrReport rpt, BComponent dataSource)
  {
    XElem reportPayload = makePayload(req, rpt, dataSource);
    XElem oprs = x(nsOadr2b, "oadrPayloadResourceStatus");
    reportPayload.addContent(oprs);

    // work out if we are enabled or disabled
    BStatus status = BStatus.ok;
    if (dataSource instanceof BIStatus)
    {
      BIStatus is = (BIStatus)dataSource;
      status = is.getStatus();
    }
    // Only disabled or down makes the resource offline; a status that is only in fault or stale
    // still reports online.
    boolean online = !status.isDisabled() && !status.isDown();

    oprs.addContent(x(nsOadr2b, "oadrOnline", online+""));
    oprs.addContent(x(nsOadr2b, "oadrManualOverride",
                      status.isOverridden()+""));
    // makeControlState casts the report, so rpt must be a BTelemetryStatusReport here.
    oprs.addContent(makeControlState(req, rpt, dataSource));
    return reportPayload;
  }

  public static XElem makeUsagePayload(
      BCadrReportRequest req, BCadrReport rpt, BComponent dataSource)
  {
    String val;
    // The first matching type chooses the value, checked in this order: numeric, boolean, then
    // enum.
    if (dataSource instanceof BINumeric)
    {
      BINumeric num = (BINumeric)dataSource;

      // Point facets and report facets are merged, so a precision set on either one can round the
      // value.
      BFacets facets = BFacets.make(num.getNumericFacets(), rpt.getFacets());
      val = String.valueOf(applyPrecision(num, facets));
      
    }
    else if (dataSource instanceof BIBoolean)
    {
      BIBoolean bool = (BIBoolean)dataSource;
      val = (bool.getBoolean() ? "1":"0");
    }
    else if (dataSource instanceof BIEnum)
    {
      BIEnum e = (BIEnum)dataSource;
      val = String.valueOf(e.getEnum().getOrdinal());
    }
    else
    {
      // Any other source is parsed from its string form; text that is not a number, such as "abc",
      // gives "0", while "12.5" gives "12.5".
      try { val = String.valueOf(Double.parseDouble(dataSource.toString(null))); }
      catch(Exception x) { val = "0"; } 
    }
    XElem reportPayload = makePayload(req, rpt, dataSource);
    reportPayload.addContent(x(nsEi, "payloadFloat",
                               x(nsEi, "value", val)));
    return reportPayload;
  }

  public static double applyPrecision(BINumeric val, BFacets facets)
  {
    double value = val.getNumeric();
    // With no facets, or with no precision facet (default -1), the raw value is returned.
    if ((facets == null) || facets.isNull()) return value;
            
    // apply precision 
    int precision =  facets.geti("precision", -1);
    if (precision < 0) return value;

    // Math.round returns a long here, so 2.6 becomes 3.0.
    if (precision == 0) return Math.round(value);
     
    // Example: precision 2 and value 3.14159 give scale 100, round(314.159) = 314, and a result of
    // 3.14.
    int scale = (int) Math.pow(10, precision);
    return (double)Math.round(value*scale)/scale;  
  }
  
  /**
   * A report's key names its request, so reports of different requests are all sent.
   */
  public String getCoalesceKey()
  {
    return super.getCoalesceKey() + ":" + request.getRequestId();
  }

  protected void execute() throws Exception
  { 
    // create message
    XElem update = new XElem(nsOadr2b, "oadrUpdateReport");
    addSchemaVersion(update);
    update.addContent(x(nsPyld, "requestID",       request.getRequestId()));
    update.addContent(x(nsEi,   "venID",           getDevice().getVenId()));
    update.addContent(oadrReport);

    // fill in oadrReport with details from request
    headerAt = oadrReport.contentSize();
    // The request's handle ord serves as the report ID, and the specifier ID fills both the
    // specifier and the name.
    oadrReport.addContent(x(nsEi,   "eiReportID",       request.getHandleOrd().toString(null)));
    oadrReport.addContent(x(nsEi,   "reportRequestID",  request.getRequestId()));
    oadrReport.addContent(x(nsEi,   "reportSpecifierID",request.getSpecifierId()));
    oadrReport.addContent(x(nsEi,   "reportName",       request.getSpecifierId()));
    oadrReport.addContent(x(nsEi,   "createdDateTime",  Clock.time().encodeToString()));
    
    // post the update report
    XElem reply = makeMessage(update);

    // An exception from postXml is not caught here and leaves execute; only a failure while
    // processing the reply cancels the request.
    reply = getDevice().postXml(SVC_EiReport, reply);
    try
    {
      processOadrResponse(reply);
      // The last-update time is set only after the reply is accepted.
      request.setLastUpdate(BAbsTime.now());
    }
    catch(Exception x)
    {
      request.cancelNow();
      error(request.getRequestId(), x);
    }
  }

  protected static XElem makeControlState(
      BCadrReportRequest req, BCadrReport rpt, BComponent source)
  {
    BTelemetryStatusReport report = (BTelemetryStatusReport)rpt;
    // The report's load control state tag names this element, and oadrLoadControlState wraps it.
    XElem stpt = x(nsOadr2b, report.getLoadControlState().getTag());
    if (source instanceof BINumeric)
    {
      BINumeric num = (BINumeric)source;
      // The numeric value is sent raw here, without the precision that usage payloads apply.
      stpt.addContent(x(nsOadr2b, "oadrCurrent", num.getNumeric()+""));
    }
    else if (source instanceof BIBoolean)
    {
      BIBoolean bool = (BIBoolean)source;
      if (bool.getBoolean())
        stpt.addContent(x(nsOadr2b, "oadrCurrent", "1"));
      else
        stpt.addContent(x(nsOadr2b, "oadrCurrent", "0"));
    }
    else if (source instanceof BIEnum)
    {
      BIEnum e = (BIEnum)source;
      stpt.addContent(x(nsOadr2b, "oadrCurrent", e.getEnum().getOrdinal()+""));
    }
    // A source that is not numeric, boolean or enum gets no oadrCurrent child.
    return x(nsOadr2b, "oadrLoadControlState", stpt);
  }

  protected static XElem makePayload(
      BCadrReportRequest req, BCadrReport rpt, BComponent dataSource)
  {
    // The rID is the report's slot name with slot path escapes decoded.
    String rid = SlotPath.unescape(rpt.getName());
    XElem reportPayload = x(nsOadr2b, "oadrReportPayload");
    reportPayload.addContent(x(nsEi, "rID", rid));
    reportPayload.addContent(
        x(nsOadr2b, "oadrDataQuality", toDataQuality(dataSource)));
    return reportPayload;
  }

  /**
   * Hands the unsent report back to the request, without the details this attempt added, so the
   * resend adds them once.
   */
  protected void onMessageFailed()
  {
    while (oadrReport.contentSize() > headerAt) oadrReport.removeContent(headerAt);
    request.onReportFailed(oadrReport);
  }

  /**
   * Shared by execute and onMessageFailed: execute appends header fields to it, and
   * onMessageFailed trims them off.
   */
  protected final XElem oadrReport;

  /**
   * Child count of oadrReport before execute appended its header; zero until execute runs.
   */
  private int headerAt;

  protected final BCadrReportRequest request;

}
