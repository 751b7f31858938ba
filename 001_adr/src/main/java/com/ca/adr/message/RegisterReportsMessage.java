/*
 * Registers the device's reports with the VTN. execute() settles a request id, cancels the
 * device's current report transactions, and builds one oadrReport metadata element per report
 * child whose status is ok. It then posts the oadrRegisterReport to the EiReport service and
 * passes the reply to processOadrResponse. Each metadata element is built in two passes: first the
 * duration and description, then the request id, specifier, name and creation time. encodeUnits
 * turns the kind of the report's source and its facets into a power, energy, pulse-count or custom
 * unit element.
 */
package com.ca.adr.message;

import com.ca.adr.BCadrDevice;
import com.ca.adr.report.BCadrReport;
import com.ca.adr.report.BCadrReports;
import com.ca.adr.util.Duration;

import java.util.HashMap;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.units.BUnit;
import javax.baja.xml.XElem;

/**
 * RegisterReportsMessage performs the oadrRegisterReport
 * transaction.  If requestId string is null, then we
 * generate a requestId from our handle.
 */
public class RegisterReportsMessage
  extends OadrMessage
{
  /**
   * A null reqId is allowed and is replaced by the device handle when execute runs.
   * processOadrResponse passes the VTN's requestID when the VTN asks for registration.
   */
  public RegisterReportsMessage(BCadrDevice device, String reqId)
  {
    super(device);
    this.reqId = reqId;
  }

  /**
   * The order matters. The id is fixed first so the same value goes into every oadrReport and into
   * the message, and the existing report transactions are cancelled before the new metadata is
   * posted.
   */
  protected void execute()
    throws Exception
  {
    // requestID wasn't setup, use handle
    if (reqId == null)
      reqId = device.getHandle().toString();

    // cancel existing report transactions
    device.cancelReports();

    // encode meta-data registration
    XElem[] rpts  = encodeMetaDataReports(reqId);
    // rpts may be null, in which case the message carries only venID and requestID.
    XElem elem = makeRegisterReport(reqId, device, rpts);

    // post the request
    elem = device.postXml(SVC_EiReport, elem);

    // process the response
    processOadrResponse(elem);
  }

  /**
   * Encode a collection of meta data reports
   */
  XElem[] encodeMetaDataReports(String requestId)
  {
    // Returns null instead of an empty array when there are no report children, or when none has
    // an ok status.
    BCadrReports obj = device.getReports();
    BCadrReport[] rpts = (BCadrReport[])obj.getChildren(BCadrReport.class);

    if (rpts==null || rpts.length==0)
      return null;

    // The fallback id "0" only matters for direct callers, since execute always passes a non-null
    // id.
    if (requestId == null) requestId = "0";

    // Stage one - collect the ok reports by name
    // Creates a protos hashmap according to the name of the report
    HashMap reports = new HashMap();
    // Both maps are keyed by report name, so a later report with the same name replaces the
    // earlier entry.
    HashMap protos = new HashMap();
    for (BCadrReport bCadrReport : rpts) {
      if (bCadrReport.getStatus().isOk()) {
        XElem metaDataRpt = encodeOadrReportBegin(bCadrReport);
        metaDataRpt.addContent(encodeDescription(bCadrReport));
        reports.put(bCadrReport.getName(), metaDataRpt);
        protos.put(bCadrReport.getName(), bCadrReport);
      }
    }
    // At this point we have metaDataRpt container and each report does
    // not has any data yet but the datapoints
    // Stage two - Encode ends for each report
    for (BCadrReport rpt : rpts) {
      // Stage two appends after the description, so each oadrReport holds the duration, the
      // description, then the ids. Reports skipped in stage one have no map entry and are passed
      // over.
      XElem metaDataRpt = (XElem) reports.get(rpt.getName());
      BCadrReport proto = (BCadrReport) protos.get(rpt.getName());
      if (metaDataRpt == null) continue;
      encodeOadrReportEnd(requestId, proto, metaDataRpt);
    }
    if (reports.size() == 0)
      return null;

    XElem[] ret = new XElem[reports.size()];
    // HashMap iteration order, not the child order, decides the order of reports in the message.
    reports.values().toArray(ret);
    return ret;
  }

  /**
   * Encode the oadrReportDescription element with rID, reportDataSource,
   * reportType, units, readingType, marketContext and sampling rate.
   */
  private XElem encodeDescription(BCadrReport rpt) {
    XElem ret = x(nsOadr2b, "oadrReportDescription");
    // rID is the report's slot name unescaped, so an escaped slot name appears in its readable
    // form.
    ret.addContent(x(nsEi, "rID", SlotPath.unescape(rpt.getName())));

    // reportDataSource is written only when the report has a resource to encode into it.
    if (rpt.getResource().size() > 0) {
      XElem rds = x(nsEi, "reportDataSource");
      ret.addContent(rds);
      rpt.getResource().encodeXml(rds);
    }

    ret.addContent(x(nsEi, "reportType", rpt.getReportType()));

    // Unit elements are added only for reports that declare units.
    if (rpt.hasUnits())
      encodeUnits(rpt, ret);

    ret.addContent(x(nsEi, "readingType", rpt.getReadingType()));

    // Market Context
    if (rpt.getProgram().length() > 0)
      ret.addContent(x(nsEmix, "marketContext", rpt.getProgram()));

    // Inside the sampling rate, oadrOnChange is always written, while the min and max periods are
    // skipped when unset.
    if (rpt.hasSamplingRate()) {
      XElem rate = x(nsOadr2b, "oadrSamplingRate");
      BRelTime rt = rpt.getMinSamplePeriod();
      if (rt != null)
        rate.addContent(x(nsOadr2b, "oadrMinPeriod", Duration.make(rt) + ""));
      rt = rpt.getMaxSamplePeriod();
      if (rt != null)
        rate.addContent(x(nsOadr2b, "oadrMaxPeriod", Duration.make(rt) + ""));
      rate.addContent(x(nsOadr2b, "oadrOnChange", rpt.getSampleOnChange() + ""));
      ret.addContent(rate);
    }

    return ret;
  }

  /**
   * Encode metadata report attributes
   */
  private XElem encodeOadrReportBegin(BCadrReport proto) {
    XElem oadrReport = x(nsOadr2b, "oadrReport");
    // The outer xcal duration wraps an inner xcal duration that holds the encoded maximum report
    // duration.
    oadrReport.addContent(x(nsXcal, "duration", 
        x(nsXcal, "duration", Duration.make(proto.getMaxReportDuration()) + "")));
    return oadrReport;
  }

  /**
   * Encode reportRequestID, reportSpecifierID, reportName and createdDateTime
   */
  private void encodeOadrReportEnd(String requestId, BCadrReport proto,
                                   XElem oadrReport) {
    oadrReport.addContent(x(nsEi, "reportRequestID", requestId));
    oadrReport.addContent(x(nsEi, "reportSpecifierID", proto.getSpecifierID()));
    oadrReport.addContent(x(nsEi, "reportName", proto.getMetaDataID()));
    // createdDateTime is the clock time at the moment of encoding.
    oadrReport.addContent(x(nsEi, "createdDateTime", Clock.time().encodeToString()));

  }
  private void encodeUnits(BCadrReport rpt, XElem oadrRptDesc)
  {
    // The kind of the resolved source picks the encoding. A source that is not numeric, boolean or
    // enum adds no unit element.
    BObject source = rpt.resolveSource();
    BFacets facets = rpt.getReportFacets();
    if (source instanceof BINumeric)
    {
      BUnit units = (BUnit)facets.get("units");
      // Power and energy always use the base symbols W and Wh, and the prefix moves into
      // siScaleCode: kilowatt gives "k", megawatt gives "M", and watt gets no scale code because
      // opt drops the null.
      if (isPower(units))
      {
        oadrRptDesc.addContent(
          opt(x(nsPower, "powerReal").
              addContent(x(nsPower, "itemDescription", "RealPower")).
              addContent(x(nsPower, "itemUnits", "W")),
              getScaleCode(units)));
      }
      else if (isEnergy(units))
      {
        oadrRptDesc.addContent(
          opt(x(nsPower, "energyReal").
              addContent(x(nsPower, "itemDescription", "RealEnergy")).
              addContent(x(nsPower, "itemUnits", "Wh")),
              getScaleCode(units)));
      }
      else
      {
        BObject pulseCount = facets.get("pulseCount");
        // For other numeric units, a pulseCount facet takes precedence over units. With neither, a
        // custom unit "None" with an empty symbol is written.
        if (pulseCount != null)
        {
          oadrRptDesc.addContent(
                x(nsOadr2b, "pulseCount").
                addContent(x(nsPower, "itemDescription", "pulse count")).
                addContent(x(nsOadr2b, "pulseFactor", pulseCount.toString(null))));
        }
        else if (units != null)
        {
          oadrRptDesc.addContent(
                x(nsOadr2b, "customUnit").
                addContent(x(nsOadr2b, "itemDescription", units.getUnitName())).
                addContent(x(nsOadr2b, "itemUnits", units.getSymbol())).
                addContent(x(nsScale, "siScaleCode", "none")));
        }
        else
        {
          oadrRptDesc.addContent(
                x(nsOadr2b, "customUnit").
                addContent(x(nsOadr2b, "itemDescription", "None")).
                addContent(x(nsOadr2b, "itemUnits", "")).
                addContent(x(nsScale, "siScaleCode", "none")));
        }
      }
    }
    else if (source instanceof BIBoolean)
    {
      String name;
      if (source instanceof BComplex)
        name = ((BComplex)source).getDisplayName(null);
      else
        name = "Boolean";
      // With the default texts the units read "0=OFF,1=ON". The name is the display name when the
      // source is a component.
      String trueText  = facets.gets("trueText", "ON");
      String falseText = facets.gets("falseText", "OFF");

      StringBuilder buf = new StringBuilder();
      buf.append("0=").append(falseText);
      buf.append(",1=").append(trueText);

      oadrRptDesc.addContent(
            x(nsOadr2b, "customUnit").
            addContent(x(nsOadr2b, "itemDescription", name)).
            addContent(x(nsOadr2b, "itemUnits", buf.toString())).
            addContent(x(nsScale, "siScaleCode", "none")));
    }
    else if (source instanceof BIEnum)
    {
      String name;
      if (source instanceof BComplex)
        name = ((BComplex)source).getDisplayName(null);
      else
        name = "Enum";
      // The range facet is preferred; without it, the range comes from the source's current enum
      // value.
      BEnumRange range = (BEnumRange)facets.get("range");
      if (range == null)
      {
        BIEnum enumSource = (BIEnum)source;
        range = enumSource.getEnum().getRange();
      }

      int[] ordinals = range.getOrdinals();
      StringBuilder buf = new StringBuilder();
      for(int i=0; i<ordinals.length; ++i)
      {
        if (i>0) buf.append(',');
        // Lists the ordinal the reports carry. With ordinals {0,5} and tags a, b, this gives
        // "0=a,5=b".
        buf.append(ordinals[i]).append('=').append(range.getTag(ordinals[i]));
      }

      oadrRptDesc.addContent(
            x(nsOadr2b, "customUnit").
            addContent(x(nsOadr2b, "itemDescription", name)).
            addContent(x(nsOadr2b, "itemUnits", buf.toString())).
            addContent(x(nsScale, "siScaleCode", "none")));
    }
  }

  private XElem getScaleCode(BUnit unit)
  {
    // Compares by reference against the static unit instances; any other unit gets no scale code.
    if (unit == kwh || unit == kw)
      return x(nsScale, "siScaleCode", "k");
    if (unit == mwh || unit == mw)
      return x(nsScale, "siScaleCode", "M");
    return null;
  }

  private static boolean isEnergy(BUnit u)
  {
    if (u == null) return false;
    return u == wh || u == kwh || u == mwh;
  }

  private static boolean isPower(BUnit u)
  {
    if (u == null) return false;
    return u == w || u == kw || u == mw;
  }


  private static XElem makeRegisterReport(String reqId, BCadrDevice ven, XElem[] reports)
  {
    // The same fallback as in execute, so the builder also works when given a null id.
    if (reqId == null) reqId = ven.getHandle().toString();

    XElem msg = new XElem(nsOadr2b, "oadrRegisterReport");
    msg.addAttr(nsEi, "schemaVersion", "2.0b");
    msg.addContent(x(nsEi, "venID", ven.getVenId()));
    msg.addContent(x(nsPyld, "requestID", reqId));

    // A null array adds no reports.
    if (reports != null)
    {
      for(int i=0; i<reports.length; ++i)
        msg.addContent(reports[i]);
    }

    return makeMessage(msg);
  }

  /**
   * Units looked up once; isPower, isEnergy and getScaleCode compare against these instances.
   */
  static final BUnit w   = BUnit.getUnit("watt");
  static final BUnit wh  = BUnit.getUnit("watt hour");
  static final BUnit kw  = BUnit.getUnit("kilowatt");
  static final BUnit kwh = BUnit.getUnit("kilowatt hour");
  static final BUnit mw  = BUnit.getUnit("megawatt");
  static final BUnit mwh = BUnit.getUnit("megawatt hour");

  /**
   * Set by the constructor or, when null, filled from the device handle on the first execute and
   * kept after that.
   */
  private String reqId;
}
