/*
 * Runs a 2.0b VEN, using the Ven subclass that records posted actions, through registration and
 * polling against the VTN. connected builds and connects a TestStation that the caller must close.
 * poll queues one message on the VTN, runs doPoll directly and waits for its effect, because
 * posted actions never run behind the licence gate. The tests check the registration ids, the
 * query-then-create path when a VEN id is preset, how each polled message type is handled, and
 * which messages end the connection.
 */
package com.ca.adr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.adr.BCadrDeviceTest.Ven;
import com.ca.adr.event.BCadrEvent;
import com.ca.adr.report.BCadrReportRequest;
import com.ca.adr.report.BTelemetryStatusRequest;
import com.ca.adr.util.BCadrState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: VEN 2.0b registration and poll. */
class BOadrVen2bTest
{
  /**
   * Returns an open station, which callers close with try-with-resources.
   */
  static TestStation connected(String... vtnArgs) throws Exception
  {
    TestStation s = new TestStation(new Ven(), vtnArgs);
    BCadrDeviceTest.connect(s.device);
    return s;
  }

  static void poll(TestStation s, String body, BooleanSupplier done)
  {
    // The message is queued before the poll, so this one poll returns it.
    s.vtn.queue(body);
    s.device.doPoll();
    TestStation.await(done);
  }

  static boolean logged(TestStation s, String entry)
  {
    return s.vtn.log().stream().anyMatch(l -> l.startsWith(entry));
  }

  static BComponent requests(TestStation s) { return s.device.getReports().getRequests(); }

  @Test
  void connectRegistersRequestsEventsAndPolls() throws Exception
  {
    try (TestStation s = connected("--events", BOadrVen2aTest.EVENTS.toString(), "--pollFreq", "PT0.150S"))
    {
      BCadrDevice d = s.device;
      // The VEN id, registration id, VTN id and poll period all come from the VTN's registration
      // answer.
      assertEquals("ven-1", d.getVenId());
      assertEquals("reg-2", d.getRegistrationId());
      assertEquals("VTN_1", d.getVtnId());
      assertEquals(BRelTime.make(150), d.getPollFrequency());
      List<String> log = s.vtn.log();
      // Registration comes first with no VEN id yet. The event request after it already uses the
      // id the VTN assigned.
      assertTrue(log.get(0).startsWith("2.0b EiRegisterParty oadrCreatePartyRegistration venID=null"));
      assertTrue(log.get(1).startsWith("2.0b EiEvent oadrRequestEvent venID=ven-1"));
      assertEquals(2, d.getEvents().getChildren(BCadrEvent.class).length);
      TestStation.await(() -> logged(s, "2.0b EiEvent oadrCreatedEvent venID=ven-1"));
      TestStation.await(() -> logged(s, "2.0b OadrPoll oadrPoll venID=ven-1"));
    }
  }

  @Test
  void setVenIdQueriesFallsBackToCreateAndANewVenIdCancelsRequests() throws Exception
  {
    try (TestStation s = new TestStation(new Ven()))
    {
      BCadrDevice d = s.device;
      // With a VEN id preset, connect first queries the registration. The VTN answers unknown, so
      // the device falls back to creating a registration under v9.
      d.setVenId("v9");
      BTelemetryStatusRequest req = new BTelemetryStatusRequest();
      requests(s).add("r", req);
      BCadrDeviceTest.connect(d);
      assertTrue(s.vtn.log().get(0).startsWith("2.0b EiRegisterParty oadrQueryRegistration venID=null requestID=" + d.getHandle() + " unknown"));
      assertTrue(s.vtn.log().get(1).startsWith("2.0b EiRegisterParty oadrCreatePartyRegistration venID=v9"));
      assertEquals("v9", d.getVenId());
      assertEquals("reg-1", d.getRegistrationId());
      // This first registration keeps the report request that was already present.
      assertEquals(req, requests(s).get("r"));

      d.doDisconnect();
      // The query for the stale id is answered "known as v9", so the id reverts to v9 and every
      // report request is cancelled.
      d.setVenId("stale");
      BCadrDeviceTest.connect(d);
      assertTrue(logged(s, "2.0b EiRegisterParty oadrQueryRegistration venID=null requestID=" + d.getHandle() + " known as v9"));
      assertEquals("v9", d.getVenId());
      assertEquals(0, requests(s).getChildren(BCadrReportRequest.class).length);
      // Three registration entries: a query and a create on the first connect, then only a query
      // on the second.
      assertEquals(3, s.vtn.log().stream().filter(l -> l.contains("EiRegisterParty")).count());
    }
  }

  @Test
  void pollHandsEachVtnMessageToItsHandler() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try (TestStation s = connected("--pollFreq", "PT1H"))
    {
      BCadrDevice d = s.device;
      // Here the events arrive in the poll answer rather than at connect.
      s.vtn.events(BOadrVen2aTest.EVENTS);
      d.doPoll();
      TestStation.await(() -> d.getEvents().getChildren(BCadrEvent.class).length == 2);

      poll(s, "<oadr:oadrRegisterReport ei:schemaVersion='2.0b'><pyld:requestID>rq-1</pyld:requestID>"
        + "</oadr:oadrRegisterReport>", () -> logged(s, "2.0b EiReport oadrRegisterReport venID=ven-1 requestID=rq-1"));

      // The create report adds a report request whose slot name escapes the '-' in rr-1 as "$2d".
      // The VTN gets code 200 with rr-1 pending.
      poll(s, "<oadr:oadrCreateReport ei:schemaVersion='2.0b'><pyld:requestID>cr-1</pyld:requestID>"
        + "<oadr:oadrReportRequest><ei:reportRequestID>rr-1</ei:reportRequestID><ei:reportSpecifier>"
        + "<ei:reportSpecifierID>TELEMETRY_STATUS</ei:reportSpecifierID>"
        + "<xcal:granularity><xcal:duration>PT1M</xcal:duration></xcal:granularity>"
        + "<ei:reportBackDuration><xcal:duration>PT1H</xcal:duration></ei:reportBackDuration>"
        + "<ei:reportInterval><xcal:properties><xcal:dtstart><xcal:date-time>2035-01-01T00:00:00Z"
        + "</xcal:date-time></xcal:dtstart></xcal:properties></ei:reportInterval></ei:reportSpecifier>"
        + "</oadr:oadrReportRequest></oadr:oadrCreateReport>",
        () -> requests(s).get("rr$2d1") != null);
      assertTrue(logged(s, "2.0b EiReport oadrCreatedReport venID=ven-1 requestID=cr-1 code 200 pending rr-1"));

      // Cancelling the report removes that slot.
      poll(s, "<oadr:oadrCancelReport ei:schemaVersion='2.0b'><ei:reportRequestID>rr-1</ei:reportRequestID>"
        + "</oadr:oadrCancelReport>", () -> requests(s).get("rr$2d1") == null);

      System.setOut(new PrintStream(printed, true));
      // An unknown message is only printed, and the device stays connected with an ok status.
      poll(s, "<oadr:oadrSomethingNew/>", () -> printed.toString().contains("Unhandled VTN message: /Adr/Ven"));
      assertEquals(BCadrState.connected, d.getState());
      assertTrue(d.getStatus().isOk());
    }
    finally
    {
      System.setOut(out);
    }
  }

  @Test
  void pollMessagesThatEndTheConnection() throws Exception
  {
    try (TestStation s = connected("--pollFreq", "PT1H"))
    {
      Ven d = (Ven)s.device;
      d.seen.clear();
      // Cancelling the party registration posts disconnect, and the status goes down.
      poll(s, "<oadr:oadrCancelPartyRegistration ei:schemaVersion='2.0b'/>", () -> d.getStatus().isDown());
      assertTrue(d.seen.contains("disconnect"));

      BCadrDeviceTest.connect(d);
      d.seen.clear();
      // A reregistration request posts connect and leaves the device disconnected until that
      // connect runs.
      poll(s, "<oadr:oadrRequestReregistration ei:schemaVersion='2.0b'/>", () -> d.getStatus().isDown());
      assertTrue(d.seen.contains("connect"));
      assertEquals(BCadrState.disconnected, d.getState());

      BCadrDeviceTest.connect(d);
      // An oadrResponse with code 403 disconnects the device, and its description becomes the fail
      // cause.
      poll(s, "<oadr:oadrResponse ei:schemaVersion='2.0b'><ei:eiResponse><ei:responseCode>403</ei:responseCode>"
        + "<ei:responseDescription>Refused</ei:responseDescription></ei:eiResponse></oadr:oadrResponse>",
        () -> d.getStatus().isDown());
      assertEquals(BCadrState.disconnected, d.getState());
      assertEquals("Refused", d.getHealth().getLastFailCause());
    }
  }
}
