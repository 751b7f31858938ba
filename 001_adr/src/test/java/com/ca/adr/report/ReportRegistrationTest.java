/*
 * Checks that a 2.0b device registers its reports. report places each source point in the station
 * and a report on it in the device. connect brings the device up and stops its polling.
 * doRegisterReports or a RegisterReportsMessage then sends oadrRegisterReport. logged reads the
 * VTN log with XML tags rewritten as name(...), and desc cuts out one report's part, so assertions
 * compare flat strings. The expected text fixes durations, sampling rates, item descriptions,
 * units and scales per source kind. Faulted reports are left out, and registering drops any
 * existing requests.
 */
package com.ca.adr.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.adr.BOadrVen2b;
import com.ca.adr.TestStation;
import com.ca.adr.message.RegisterReportsMessage;
import com.ca.adr.util.BCadrEventTargets;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.history.BIHistory;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

import org.junit.jupiter.api.Test;

/** Job 10: report registration. */
class ReportRegistrationTest
{
  /** A history in the station, as the source of a history report. */
  public static class History extends BComponent implements BIHistory
  {
    /**
     * The component serves as its own history config.
     */
    public BComplex getConfig() { return this; }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(History.class);
  }

  /** An enum whose ordinals start at 1. */
  public static final class Occupancy extends BFrozenEnum
  {
    /**
     * Ordinals start at 1, and the registered units list these ordinals rather than positions.
     */
    public static final Occupancy occupied = new Occupancy(1), unoccupied = new Occupancy(2), standby = new Occupancy(3);
    Occupancy(int ordinal) { super(ordinal); }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(Occupancy.class);
  }

  static BOadrVen2b connect(TestStation s)
  {
    BOadrVen2b dev = (BOadrVen2b)s.device;
    dev.doConnect();
    TestStation.await(() -> dev.getState().isConnected());
    // Stops the device's own polling, leaving every message send to the test.
    dev.cancelPoll();
    return dev;
  }

  /** Puts the point (if any) in the station and a report on it, both under this name, in the VEN. */
  static <R extends BCadrReport> R report(TestStation s, String name, BComponent point, R rpt)
  {
    // With no point, the caller sets the source itself afterwards.
    if (point != null)
    {
      // Both are added under the escaped name ("Meter 1" as Meter$201), while rID carries the
      // plain name.
      s.station.add(SlotPath.escape(name), point);
      rpt.setSource(point.getSlotPathOrd());
    }
    ((BOadrVen2b)s.device).getReports().add(SlotPath.escape(name), rpt);
    return rpt;
  }

  static BNumericPoint point(BFacets facets)
  {
    BNumericPoint p = new BNumericPoint();
    p.setFacets(facets);
    return p;
  }

  /** The n-th VTN log entry of that kind, tags written name( ... ) without prefixes. */
  static String logged(TestStation s, String kind, int n)
  {
    List<String> hits = new ArrayList<>();
    TestStation.await(() -> {
      // The whole log is read again on each wait pass, so earlier hits are cleared first.
      hits.clear();
      for (String l : s.vtn.log())
        if (l.startsWith("2.0b " + kind + " "))
          hits.add(l.replaceAll("<[\\w-]+:([\\w-]+)[^>]*/>", "$1()")
                    .replaceAll("<[\\w-]+:([\\w-]+)[^>]*>", "$1(").replaceAll("</[^>]+>", ")"));
      return hits.size() >= n;
    });
    // n counts from 1.
    return hits.get(n - 1);
  }

  /** The registered oadrReport of that rID, or null. */
  static String desc(String msg, String rid)
  {
    // Finds rID(rid), then returns from the oadrReport( just before it up to the next oadrReport(,
    // or to the end of the message.
    int i = msg.indexOf("rID(" + rid + ")");
    if (i < 0) return null;
    int end = msg.indexOf("oadrReport(", i);
    return msg.substring(msg.lastIndexOf("oadrReport(", i), end < 0 ? msg.length() : end);
  }

  @Test
  void registersTheOkReportsOfTheVen() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      BTelemetryUsageReport use = report(s, "Meter 1",
        point(BFacets.make("units", BUnit.getUnit("kilowatt"))), new BTelemetryUsageReport());
      use.setProgram("prog");
      use.setResource((BCadrEventTargets)BCadrEventTargets.make("resourceID", "r1"));
      report(s, "Status", new BBooleanPoint(), new BTelemetryStatusReport());
      report(s, "hist", new History(), new BHistoryUsageReport());
      // A numeric point is not a history, so the history report faults as soon as the source is
      // set.
      BHistoryUsageReport bad = report(s, "bad", new BNumericPoint(), new BHistoryUsageReport());
      assertEquals("Source not a history.", bad.getFaultCause());

      connect(s).doRegisterReports();
      String msg = logged(s, "EiReport oadrRegisterReport", 1);
      String id = s.device.getHandle();
      // Three reports are counted because the faulted one is left out, and the request ID is the
      // device's handle.
      assertTrue(msg.startsWith("2.0b EiReport oadrRegisterReport venID=ven-1 requestID=" + id + " reports 3"));
      assertNull(desc(msg, "bad"));
      // A telemetry usage report carries a P1D duration and 15 s to 1 h sampling. Its kW point is
      // described as W with scale k, its program as market context and its resource as data
      // source.
      assertTrue(desc(msg, "Meter 1").contains("duration(duration(P1D))oadrReportDescription(rID(Meter 1)"
        + "reportDataSource(resourceID(r1))reportType(usage)powerReal(itemDescription(RealPower)"
        + "itemUnits(W)siScaleCode(k))readingType(Direct Read)marketContext(prog)oadrSamplingRate("
        + "oadrMinPeriod(PT15S)oadrMaxPeriod(PT1H)oadrOnChange(false)))reportRequestID(" + id
        + ")reportSpecifierID(TELEMETRY_USAGE)reportName(METADATA_TELEMETRY_USAGE)"));
      assertTrue(desc(msg, "Status").contains("oadrReportDescription(rID(Status)reportType("
        + "x-resourceStatus)readingType(x-notApplicable)oadrSamplingRate(oadrMinPeriod(PT15S)"), msg);
      assertTrue(desc(msg, "Status").contains("reportSpecifierID(TELEMETRY_STATUS)reportName(METADATA_TELEMETRY_STATUS)"));
      // A history report carries P90D, with neither units nor sampling rate.
      assertTrue(desc(msg, "hist").contains("duration(duration(P90D))oadrReportDescription(rID(hist)"
        + "reportType(usage)readingType(Direct Read))reportRequestID(" + id
        + ")reportSpecifierID(HISTORY_USAGE)reportName(METADATA_HISTORY_USAGE)"), msg);
    }
  }

  @Test
  void describesTheUnitsOfEachKindOfSource() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      report(s, "W", point(BFacets.make("units", BUnit.getUnit("watt"))), new BTelemetryUsageReport());
      report(s, "MWh", point(BFacets.make("units", BUnit.getUnit("megawatt hour"))), new BTelemetryUsageReport());
      // Facets set on the report override the point's, so a watt point is described as kWh.
      report(s, "kWh", point(BFacets.make("units", BUnit.getUnit("watt"))), new BTelemetryUsageReport())
        .setFacets(BFacets.make("units", BUnit.getUnit("kilowatt hour")));
      // A pulseCount facet gives a pulse count item with that factor.
      report(s, "pulse", point(BFacets.make("pulseCount", BInteger.make(4))), new BTelemetryUsageReport());
      report(s, "$", point(BFacets.make("units", BUnit.getUnit("dollar"))), new BTelemetryUsageReport());
      report(s, "none", new BNumericPoint(), new BTelemetryUsageReport());
      BBooleanPoint run = new BBooleanPoint();
      run.setFacets(BFacets.makeBoolean("Run", "Stop"));
      report(s, "run", run, new BTelemetryUsageReport());
      report(s, "on", new BBooleanPoint(), new BTelemetryUsageReport());
      BEnumPoint e = new BEnumPoint();
      // An enum point lists every ordinal of its range as n=name, not only the current value.
      e.set(BEnumPoint.out, new BStatusEnum(BCadrLoadControlState.oadrSetPoint, BStatus.ok));
      report(s, "enum", e, new BTelemetryUsageReport());
      report(s, "text", new BStringPoint(), new BTelemetryUsageReport());

      new RegisterReportsMessage(connect(s), "reg").run();
      String msg = logged(s, "EiReport oadrRegisterReport", 1);
      // text has no units entry: its description goes straight from reportType to readingType.
      String[][] expect = {
        { "W", "powerReal(itemDescription(RealPower)itemUnits(W))" },
        { "MWh", "energyReal(itemDescription(RealEnergy)itemUnits(Wh)siScaleCode(M))" },
        { "kWh", "energyReal(itemDescription(RealEnergy)itemUnits(Wh)siScaleCode(k))" },
        { "pulse", "pulseCount(itemDescription(pulse count)pulseFactor(4))" },
        { "$", "customUnit(itemDescription(dollar)itemUnits($)siScaleCode(none))" },
        { "none", "customUnit(itemDescription(None)itemUnits()siScaleCode(none))" },
        { "run", "customUnit(itemDescription(run)itemUnits(0=Stop,1=Run)siScaleCode(none))" },
        { "on", "customUnit(itemDescription(on)itemUnits(0=OFF,1=ON)siScaleCode(none))" },
        { "enum", "customUnit(itemDescription(enum)itemUnits(0=oadrCapacity,1=oadrLevelOffset,"
          + "2=oadrPercentOffset,3=oadrSetPoint)siScaleCode(none))" },
        { "text", "reportType(usage)readingType(Direct Read)" } };
      for (String[] x : expect)
        assertTrue(desc(msg, x[0]).contains(x[1]), desc(msg, x[0]));
    }
  }

  @Test
  void enumUnitsListTheOrdinalsTheReportsCarry() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      BEnumPoint e = new BEnumPoint();
      e.set(BEnumPoint.out, new BStatusEnum(Occupancy.standby, BStatus.ok));
      report(s, "occ", e, new BTelemetryUsageReport());
      new RegisterReportsMessage(connect(s), "reg").run();
      String msg = logged(s, "EiReport oadrRegisterReport", 1);
      assertTrue(msg.contains("itemUnits(1=occupied,2=unoccupied,3=standby)"), msg);
    }
  }

  @Test
  void faultedReportsAreLeftOutAndRegistrationCancelsRequests() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      BTelemetryUsageReport r = report(s, "r", null, new BTelemetryUsageReport());
      // A source ord that does not resolve faults the report.
      r.setSource(BOrd.make("station:|slot:/missing"));
      assertEquals("Invalid source ord", r.getFaultCause());
      BOadrVen2b dev = connect(s);
      // A request left from before registration.
      dev.getReports().getRequests().add("old", new BTelemetryUsageRequest());

      new RegisterReportsMessage(dev, null).run();
      // With its only report faulted, the device registers zero reports, and the old request is
      // removed.
      assertTrue(logged(s, "EiReport oadrRegisterReport", 1).contains(" reports 0\n"));
      assertEquals(0, dev.getReports().getRequests().getChildren(BCadrReportRequest.class).length);

      // Once the source exists, refresh clears the fault and the next registration includes the
      // report.
      s.station.add("missing", new BNumericPoint());
      r.doRefresh();
      assertTrue(r.getStatus().isOk() && r.getFaultCause().isEmpty());
      new RegisterReportsMessage(dev, null).run();
      assertTrue(desc(logged(s, "EiReport oadrRegisterReport", 2), "r").contains("customUnit("));
    }
  }
}
