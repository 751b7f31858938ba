/*
 * Answers an incoming oadrCreateReport. execute passes each oadrReportRequest through process,
 * which builds a telemetry usage or status request, and collects the IDs of those that parse into
 * an oadrPendingReports list. It then posts an oadrCreatedReport reply to the EiReport service.
 * The built requests are added to the device's report requests folder, and the station saved, only
 * after the reply has been posted and its response processed, so if the post throws the folder is
 * left unchanged. The incoming element is kept from construction and read only in execute.
 */
package com.ca.adr.message;

import com.ca.adr.BCadrDevice;
import com.ca.adr.report.BCadrReportRequest;
import com.ca.adr.report.BTelemetryStatusRequest;
import com.ca.adr.report.BTelemetryUsageRequest;
import com.ca.adr.util.Csv;
import com.ca.adr.util.Duration;

import java.util.ArrayList;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.xml.XElem;

/**
 * CreateReportMessage
 */
public class CreateReportMessage
  extends OadrMessage
{
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public CreateReportMessage(BCadrDevice device, XElem oadrCreateReport)
  {
    super(device);
    this.oadrCreateReport = oadrCreateReport;
  }

////////////////////////////////////////////////////////////////
// Execute
////////////////////////////////////////////////////////////////

  @Override
  protected void execute()
    throws Exception
  {
    String reqId = text(oadrCreateReport, "requestID");
    XElem[] elems = oadrCreateReport.elems("oadrReportRequest");
    ArrayList requests = new ArrayList();
    // Build pending
    XElem pending = x(nsOadr2b, "oadrPendingReports");
    for (XElem reqElem : elems)
    {
      // A request that fails to parse is logged against the device path and skipped, so one bad
      // request does not stop the others from being created.
      try
      {
        BCadrReportRequest req = process(reqElem);
        requests.add(req);
        pending.addContent(x(nsEi, "reportRequestID", req.getRequestId()));
      } catch (Exception x)
      {
        error(device.toPathString(), x);
      }
    }
    // Build response
    XElem eiRes;
    // The response code depends only on whether any request was accepted. With none accepted, the
    // reply carries code 469 and "No reports created".
    if (requests.size() > 0)
    {
      eiRes = makeEiResponse(reqId);
    }
    else
    {
      eiRes = makeEiResponse(reqId, "469", "No reports created");
    }
    // Post created report
    XElem elem = makeCreatedReport(device, eiRes, pending);
    elem = device.postXml(SVC_EiReport, elem);
    processOadrResponse(elem);
    // Save report requests
    BComponent folder = device.getReports().getRequests();
    for (Object request : requests)
    {
      BCadrReportRequest req = (BCadrReportRequest) request;
      // The request ID is passed through SlotPath.escape before it becomes the child slot name, so
      // IDs with characters not allowed in slot names can still be stored.
      folder.add(SlotPath.escape(req.getRequestId()), req);
    }
    // Done
    Sys.getStation().save();
  }

////////////////////////////////////////////////////////////////
// Report Helpers
////////////////////////////////////////////////////////////////

  private static XElem makeCreatedReport(BCadrDevice ven, XElem eiResponse, XElem pendingReports)
  {
    XElem cr = new XElem(nsOadr2b, "oadrCreatedReport");
    cr.addAttr(nsEi, "schemaVersion", "2.0b");
    cr.addContent(eiResponse);
    if (pendingReports != null)
    {
      cr.addContent(pendingReports);
    }
    cr.addContent(x(nsEi, "venID", ven.getVenId()));
    return makeMessage(cr);
  }

////////////////////////////////////////////////////////////////
// Report Processing
////////////////////////////////////////////////////////////////

  private BCadrReportRequest process(XElem rptReq)
    throws Exception
  {
    XElem rptSpf = elem(rptReq, "reportSpecifier");
    String rptSpfId = text(rptSpf, "reportSpecifierID");
    BCadrReportRequest req;
    // Only the two telemetry specifier IDs are accepted. Any other ID throws here, and execute
    // catches and logs it.
    if (rptSpfId.equals(rptTlmUseSpec))
    {
      req = new BTelemetryUsageRequest();
    }
    else if (rptSpfId.equals(rptTlmStsSpec))
    {
      req = new BTelemetryStatusRequest();
    }
    else
    {
      throw new IllegalStateException("Invalid reportSpecifierID: " + rptSpfId);
    }
    req.setSpecifierId(rptSpfId);

    req.setRequestId(text(rptReq, "reportRequestID"));
    // Granularity
    String dur = text(elem(rptSpf, "granularity", true), "duration", "PT0M");
    req.setUpdateBufferRate(Duration.make(dur).toRelTime());
    // Report Back Duration
    dur = text(elem(rptSpf, "reportBackDuration", true), "duration", "PT0M");
    BRelTime relTime = Duration.make(dur).toRelTime();
    req.setReportBackRate(relTime);
    // Start and End Time
    if (relTime.getMillis() > 0)
    {
      XElem prop = elem(elem(rptSpf, "reportInterval"), "properties");
      String time = text(elem(prop, "dtstart"), "date-time");
      BAbsTime start = BAbsTime.make(time);
      dur = text(elem(prop, "duration", false), "duration", "PT0M");
      relTime = Duration.make(dur).toRelTime();
      BAbsTime end = BAbsTime.NULL;
      if (relTime.getMillis() > 0)
      {
        end = start.add(relTime);
      }
      req.setStartTime(start);
      req.setEndTime(end);
    }
    // Reports Items
    ArrayList ids = new ArrayList();
    // Only specifierPayload elements that have an rID contribute. Their rID strings, for example
    // "a" and "b", are joined into one comma-separated row.
    for (XElem sp : rptSpf.elems("specifierPayload"))
    {
      XElem rid = sp.elem("rID");
      if (rid != null)
      {
        ids.add(rid.string());
      }
    }
    req.setDataPoints(Csv.makeRow(ids, ',', null).toString());
    return req;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final XElem oadrCreateReport;
}
