/*
 * Checks report requests and the updates they produce. An oadrCreateReport handed out by a poll
 * creates one BTelemetryRequest per accepted request ID, with buffer and report-back rates from
 * granularity and back duration, and start and end from the report interval. doUpdateBuffer
 * samples the sources and doReportBack sends oadrUpdateReport, and both are checked through the
 * flattened VTN log. Further tests cover which IDs are pending, payload value, quality and status
 * mapping, ending and cancelling, two sends queued together, and resending after a failed send.
 */
package com.ca.adr.report;

import static com.ca.adr.report.ReportRegistrationTest.connect;
import static com.ca.adr.report.ReportRegistrationTest.logged;
import static com.ca.adr.report.ReportRegistrationTest.point;
import static com.ca.adr.report.ReportRegistrationTest.report;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.adr.BOadrVen2b;
import com.ca.adr.TestStation;
import com.ca.adr.message.PollMessage;
import com.ca.adr.util.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.Test;

/** Job 11: report requests and updates. */
class ReportRequestTest
{
  /**
   * One minute before now, shared by every request this class builds.
   */
  static final String START = BAbsTime.now().subtract(BRelTime.MINUTE).encodeToString();

  static String request(String id, String spec, String back, String dur, String... rids)
  {
    // Granularity is PT1M, or PT0M when the back duration is PT0M. dur sets how long the report
    // interval lasts, and each rID becomes a specifier payload.
    StringBuilder b = new StringBuilder("<oadr:oadrReportRequest><ei:reportRequestID>" + id
      + "</ei:reportRequestID><ei:reportSpecifier><ei:reportSpecifierID>" + spec
      + "</ei:reportSpecifierID><xcal:granularity><xcal:duration>" + (back.equals("PT0M") ? back : "PT1M")
      + "</xcal:duration></xcal:granularity><ei:reportBackDuration><xcal:duration>" + back
      + "</xcal:duration></ei:reportBackDuration><ei:reportInterval><xcal:properties><xcal:dtstart>"
      + "<xcal:date-time>" + START + "</xcal:date-time></xcal:dtstart><xcal:duration><xcal:duration>" + dur
      + "</xcal:duration></xcal:duration></xcal:properties></ei:reportInterval>");
    for (String r : rids) b.append("<ei:specifierPayload><ei:rID>" + r + "</ei:rID></ei:specifierPayload>");
    return b + "</ei:reportSpecifier></oadr:oadrReportRequest>";
  }

  /** Hands an oadrCreateReport out by a poll; returns the n-th oadrCreatedReport logged. */
  static String create(TestStation s, int n, String... requests)
  {
    // The request is queued on the VTN and handed out by a poll run on this thread.
    s.vtn.queue("<oadr:oadrCreateReport ei:schemaVersion=\"2.0b\"><pyld:requestID>cr</pyld:requestID>"
      + String.join("", requests) + "</oadr:oadrCreateReport>");
    new PollMessage(s.device).run();
    return logged(s, "EiReport oadrCreatedReport", n);
  }

  static BTelemetryRequest req(TestStation s, String id)
  {
    BComponent folder = ((BOadrVen2b)s.device).getReports().getRequests();
    // The request component appears after the poll returns, so this waits for it.
    TestStation.await(() -> folder.get(SlotPath.escape(id)) != null);
    return (BTelemetryRequest)folder.get(SlotPath.escape(id));
  }

  static String send(TestStation s, BTelemetryRequest r, int n)
  {
    // Takes one sample into the buffer, then sends; n picks the matching update in the log.
    r.doUpdateBuffer();
    r.doReportBack();
    return logged(s, "EiReport oadrUpdateReport", n);
  }

  @Test
  void createdRequestsReportTheSourcesBack() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      BNumericPoint kw = point(BFacets.make("precision", BInteger.make(2)));
      kw.set(BNumericPoint.out, new BStatusNumeric(3.14159, BStatus.ok));
      report(s, "Meter 1", kw, new BTelemetryUsageReport());
      BBooleanPoint on = new BBooleanPoint();
      on.set(BBooleanPoint.out, new BStatusBoolean(true, BStatus.ok));
      report(s, "Status", on, new BTelemetryStatusReport());
      connect(s);

      // rr-1: back PT5M gives a 300 s report-back rate, PT1M a one-minute buffer rate, and PT1H an
      // end of START plus one hour. rr-2 has PT0M and so no end.
      String created = create(s, 1, request("rr-1", "TELEMETRY_USAGE", "PT5M", "PT1H", "Meter 1"),
        request("rr-2", "TELEMETRY_STATUS", "PT5M", "PT0M", "Status"));
      assertTrue(created.contains(" code 200 pending rr-1 rr-2\n"), created);
      BTelemetryRequest use = req(s, "rr-1"), status = req(s, "rr-2");
      assertEquals("Meter 1", use.getDataPoints());
      assertEquals(BRelTime.MINUTE, use.getUpdateBufferRate());
      assertEquals(BRelTime.makeSeconds(300), use.getReportBackRate());
      assertEquals(BAbsTime.make(START), use.getStartTime());
      assertEquals(BAbsTime.make(START).add(BRelTime.HOUR), use.getEndTime());
      assertTrue(status.getEndTime().isNull());

      String upd = send(s, use, 1);
      assertTrue(upd.contains("requestID(rr-1)venID(ven-1)oadrReport(dtstart(date-time("), upd);
      assertTrue(upd.contains("duration(duration(PT5M))intervals(interval(dtstart(date-time("), upd);
      // Precision 2 rounds 3.14159 to 3.14. The interval is one minute inside a five-minute
      // report, and eiReportID is the request's handle ord.
      assertTrue(upd.contains("duration(duration(PT1M))oadrReportPayload(rID(Meter 1)oadrDataQuality("
        + "Quality Good - Non Specific)payloadFloat(value(3.14)))))eiReportID(" + use.getHandleOrd()
        + ")reportRequestID(rr-1)reportSpecifierID(TELEMETRY_USAGE)reportName(TELEMETRY_USAGE)"), upd);
      // The last update time is set after the send completes, not when doReportBack returns.
      TestStation.await(() -> !use.getLastUpdate().isNull());

      upd = send(s, status, 2);
      // A true boolean status reads online, with no override and set point 1.
      assertTrue(upd.contains("oadrReportPayload(rID(Status)oadrDataQuality(Quality Good - Non Specific)"
        + "oadrPayloadResourceStatus(oadrOnline(true)oadrManualOverride(false)oadrLoadControlState("
        + "oadrSetPoint(oadrCurrent(1)))))"), upd);
    }
  }

  @Test
  void pendingIdsAreTheRequestsThatParse() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      // A report named "a,b" shows quoted in the data point list. HISTORY_USAGE is not accepted
      // here, so only rr-2 is pending, and the unknown rID nothing is left out of the update.
      report(s, "a,b", new BNumericPoint(), new BTelemetryUsageReport());
      report(s, "c", new BNumericPoint(), new BTelemetryUsageReport());
      connect(s);
      String created = create(s, 1, request("rr-1", "HISTORY_USAGE", "PT5M", "PT0M", "c"),
        request("rr-2", "TELEMETRY_USAGE", "PT5M", "PT0M", "a,b", "c", "nothing"));
      assertTrue(created.contains(" code 200 pending rr-2\n"), created);
      BTelemetryRequest r = req(s, "rr-2");
      assertEquals("\"a,b\",c,nothing", r.getDataPoints());
      String upd = send(s, r, 1);
      assertTrue(upd.contains("rID(a,b)") && upd.contains("rID(c)") && !upd.contains("rID(nothing)"), upd);

      // A request whose reports all fail gives code 469 with no pending IDs.
      created = create(s, 2, request("rr-3", "TELEMETRY_POWER", "PT5M", "PT0M", "c"));
      assertTrue(created.contains(" code 469 pending\n"), created);
      assertTrue(created.contains("responseCode(469)responseDescription(No reports created)"), created);
    }
  }

  @Test
  void payloadsCarryValuesQualityAndStatus() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      BNumericPoint n = point(BFacets.make("precision", BInteger.make(2)));
      n.set(BNumericPoint.out, new BStatusNumeric(3.14159, BStatus.ok));
      report(s, "n", n, new BTelemetryUsageReport());
      BTelemetryUsageReport n0 = report(s, "n0", null, new BTelemetryUsageReport());
      n0.setSource(n.getSlotPathOrd());
      // Same source at precision 0 reports 3.0. A true boolean reports 1 and an enum reports its
      // ordinal, 3 for oadrSetPoint.
      n0.setFacets(BFacets.make("precision", BInteger.make(0)));
      BBooleanPoint on = new BBooleanPoint();
      on.set(BBooleanPoint.out, new BStatusBoolean(true, BStatus.ok));
      report(s, "on", on, new BTelemetryUsageReport());
      BEnumPoint e = new BEnumPoint();
      e.set(BEnumPoint.out, new BStatusEnum(BCadrLoadControlState.oadrSetPoint, BStatus.ok));
      report(s, "e", e, new BTelemetryUsageReport());
      BNumericPoint dis = new BNumericPoint();
      dis.set(BNumericPoint.out, new BStatusNumeric(5, BStatus.disabled));
      report(s, "dis", dis, new BTelemetryUsageReport());
      BNumericPoint down = new BNumericPoint();
      down.set(BNumericPoint.out, new BStatusNumeric(6, BStatus.down));
      report(s, "down", down, new BTelemetryUsageReport());
      BNumericPoint ovr = new BNumericPoint();
      ovr.set(BNumericPoint.out, new BStatusNumeric(2.5, BStatus.make(BStatus.OVERRIDDEN)));
      report(s, "ovr", ovr, new BTelemetryStatusReport()).setLoadControlState(BCadrLoadControlState.oadrLevelOffset);
      BBooleanPoint off = new BBooleanPoint();
      off.set(BBooleanPoint.out, new BStatusBoolean(false, BStatus.fault));
      report(s, "off", off, new BTelemetryStatusReport());
      connect(s);
      create(s, 1, request("u", "TELEMETRY_USAGE", "PT5M", "PT0M", "n", "n0", "on", "e", "dis", "down"),
        request("st", "TELEMETRY_STATUS", "PT5M", "PT0M", "ovr", "off"));

      String upd = send(s, req(s, "u"), 1);
      String good = ")oadrDataQuality(Quality Good - Non Specific)payloadFloat(value(";
      // A disabled status maps to Out of Service and down maps to Comm Failure.
      for (String v : new String[] { "n" + good + "3.14)", "n0" + good + "3.0)", "on" + good + "1)",
                                     "e" + good + "3)", "dis)oadrDataQuality(Quality Bad - Out of Service)",
                                     "down)oadrDataQuality(Quality Bad - Comm Failure)" })
        assertTrue(upd.contains("rID(" + v), v + " in " + upd);

      BTelemetryRequest st = req(s, "st");
      // A thousand samples are all kept. Because back and granularity are PT0M here, the update
      // has no duration elements.
      for (int i = 0; i < 1000; i++) st.doUpdateBuffer();
      assertEquals(1000, st.getBufferSize());
      upd = send(s, st, 2);
      assertFalse(upd.contains("duration("));
      // An overridden point reports Local Override with manual override true and the report's load
      // control state. A faulted false reads Uncertain with current 0.
      assertTrue(upd.contains("rID(ovr)oadrDataQuality(Quality Good - Local Override)oadrPayloadResourceStatus("
        + "oadrOnline(true)oadrManualOverride(true)oadrLoadControlState(oadrLevelOffset(oadrCurrent(2.5))))"));
      assertTrue(upd.contains("rID(off)oadrDataQuality(Quality Uncertain - Non Specific)oadrPayloadResourceStatus("
        + "oadrOnline(true)oadrManualOverride(false)oadrLoadControlState(oadrSetPoint(oadrCurrent(0))))"));
    }
  }

  @Test
  void requestsEndAndAreCancelled() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      report(s, "c", new BNumericPoint(), new BTelemetryUsageReport());
      BOadrVen2b dev = connect(s);
      // ended's one-second interval ended a minute ago, so its first sample removes it. once, at
      // PT0M/PT0M, already holds one sample and is removed after one send.
      create(s, 1, request("ended", "TELEMETRY_USAGE", "PT5M", "PT1S", "c"),
        request("now", "TELEMETRY_USAGE", "PT5M", "PT1H", "c"), request("next", "TELEMETRY_USAGE", "PT5M", "PT1H", "c"),
        request("once", "TELEMETRY_USAGE", "PT0M", "PT0M", "c"), request("all", "TELEMETRY_USAGE", "PT5M", "PT1H", "c"));
      BTelemetryRequest ended = req(s, "ended"), next = req(s, "next"), once = req(s, "once");
      BComponent folder = dev.getReports().getRequests();

      ended.doUpdateBuffer();
      assertNull(ended.getParent());
      for (String id : new String[] { "now", "next" })
      {
        // reportToFollow false removes now at once. With true, next stays until one more report
        // has gone.
        s.vtn.queue("<oadr:oadrCancelReport ei:schemaVersion=\"2.0b\"><pyld:requestID>x</pyld:requestID>"
          + "<ei:reportRequestID>" + id + "</ei:reportRequestID><pyld:reportToFollow>" + id.equals("next")
          + "</pyld:reportToFollow><ei:venID>ven-1</ei:venID></oadr:oadrCancelReport>");
        new PollMessage(dev).run();
      }
      assertNull(folder.get("now"));
      next.doReportBack();
      assertEquals(next, folder.get("next"));
      send(s, next, 1);
      assertNull(next.getParent());

      assertEquals(1, once.getBufferSize());
      once.doReportBack();
      assertTrue(logged(s, "EiReport oadrUpdateReport", 2).contains("reportRequestID(once)"));
      assertNull(once.getParent());

      // Cancelling removes every remaining request.
      dev.doCancelReportRequests();
      assertEquals(0, folder.getChildren(BCadrReportRequest.class).length);
    }
  }

  @Test
  void reportsOfTwoRequestsDueTogetherAreBothSent() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      report(s, "c", new BNumericPoint(), new BTelemetryUsageReport());
      BOadrVen2b dev = connect(s);
      create(s, 1, request("RR-east", "TELEMETRY_USAGE", "PT5M", "PT1H", "c"),
        request("RR-west", "TELEMETRY_USAGE", "PT5M", "PT1H", "c"));
      BTelemetryRequest east = req(s, "RR-east"), west = req(s, "RR-west");
      CountDownLatch go = new CountDownLatch(1);
      // A message that blocks the queue until go opens, so both report-backs are queued while it
      // runs. The second update being west's shows they were not merged.
      dev.getMessages().enqueue(new Message()
      {
        public boolean isUrgent() { return false; }
        public String getCoalesceKey() { return "hold"; }
        public void run() { try { go.await(); } catch (InterruptedException x) {} }
      });
      east.doUpdateBuffer();
      west.doUpdateBuffer();
      east.doReportBack();
      west.doReportBack();
      go.countDown();
      assertTrue(logged(s, "EiReport oadrUpdateReport", 2).contains("reportRequestID(RR-west)"));
    }
  }

  @Test
  void aFailedSendIsResent() throws Exception
  {
    // The station takes u:p, so a wrong password gets HTTP 401 and disconnects the device.
    try (TestStation s = new TestStation(new BOadrVen2b(), "--user", "u:p"))
    {
      BOadrVen2b dev = (BOadrVen2b)s.device;
      dev.setVtnUser("u");
      dev.setVtnPass(BPassword.make("p"));
      BNumericPoint kw = new BNumericPoint();
      report(s, "kw", kw, new BTelemetryUsageReport());
      connect(s);
      create(s, 1, request("rr", "TELEMETRY_USAGE", "PT5M", "PT1H", "kw"));
      BTelemetryRequest r = req(s, "rr");

      kw.set(BNumericPoint.out, new BStatusNumeric(1, BStatus.ok));
      r.doUpdateBuffer();
      dev.setVtnPass(BPassword.make("wrong"));
      r.doReportBack();
      // Queued behind the report back, so its run shows the failed send attempt has been
      // processed.
      CountDownLatch sent = new CountDownLatch(1);
      dev.getMessages().enqueue(new Message()
      {
        public boolean isUrgent() { return false; }
        public String getCoalesceKey() { return "after"; }
        public void run() { sent.countDown(); }
      });
      assertTrue(sent.await(10, TimeUnit.SECONDS));
      assertTrue(dev.getState().isDisconnected());
      assertEquals("java.io.IOException: Server returned HTTP response code: 401", dev.getHealth().getLastFailCause());

      kw.set(BNumericPoint.out, new BStatusNumeric(2, BStatus.ok));
      r.doUpdateBuffer();
      // The failed send's sample stays in the buffer beside the new one.
      assertEquals(2, r.getBufferSize());
      dev.setVtnPass(BPassword.make("p"));
      connect(s);
      r.doReportBack();
      String upd = logged(s, "EiReport oadrUpdateReport", 1);
      assertTrue(upd.contains("value(1.0)") && upd.contains("value(2.0)"), upd);
      // After reconnecting, one update carries both values in a single report.
      assertEquals(upd.indexOf("reportName("), upd.lastIndexOf("reportName("), upd);
    }
  }
}
