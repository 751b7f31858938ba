/*
 * Connects a 2.0a VEN to a VTN loaded with the shared events file and checks the exchange: request
 * events, store them, answer with oadrCreatedEvent listing each event's opt, then keep polling
 * with oadrRequestEvent. count and first read the VTN's log by entry prefix. The second test
 * changes the events XML between exchanges to see which events get answered.
 */
package com.ca.adr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.adr.event.BCadrEvent;
import com.ca.adr.event.BCadrSignal;
import com.ca.adr.util.BCadrState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.Test;

/** Job 3: VEN 2.0a connect. */
class BOadrVen2aTest
{
  /**
   * A relative path, resolved against the working directory of the test run.
   */
  static final Path EVENTS = Path.of("../stubs/vtn/events.xml");

  static long count(TestStation s, String entry)
  {
    return s.vtn.log().stream().filter(l -> l.startsWith(entry)).count();
  }

  static String first(TestStation s, String entry)
  {
    // get() throws when no entry matches, which fails the test.
    return s.vtn.log().stream().filter(l -> l.startsWith(entry)).findFirst().get();
  }

  @Test
  void connectRequestsEventsAnswersAndPolls() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2a(), "--events", EVENTS.toString(), "--vtnId", "V7"))
    {
      BCadrDevice d = s.device;
      // With a 200 ms period, three oadrRequestEvent entries arrive well inside the ten-second
      // wait.
      d.setPollFrequency(BRelTime.make(200));
      d.doConnect();
      TestStation.await(() -> count(s, "2.0a EiEvent oadrCreatedEvent") > 0);
      assertEquals(BCadrState.connected, d.getState());
      assertFalse(d.getHealth().isDown());
      assertFalse(s.network.getHealth().isDown());
      assertEquals("V7", d.getVtnId());
      BCadrEvent e = d.getEvent("evt-dispatch-2", false);
      assertEquals(2, e.getSignals().size());
      BCadrSignal sig = (BCadrSignal)e.getSignalMap().get("SIG_DISPATCH");
      assertEquals(2, sig.getIntervals(new ArrayList()).size());
      assertEquals(2, d.getEvents().getChildren(BCadrEvent.class).length);
      String created = first(s, "2.0a EiEvent oadrCreatedEvent");
      assertTrue(created.contains(" opt evt-simple-1=optIn opt evt-dispatch-2=optIn\n"));
      // In the created message, qualifiedEventID must come before optType.
      assertTrue(created.indexOf("qualifiedEventID") < created.indexOf("optType"), created);
      TestStation.await(() -> count(s, "2.0a EiEvent oadrRequestEvent") >= 3);
    }
  }

  @Test
  void createdEventAnswersOnlyEventsNeedingAResponseWithTheirOpt() throws Exception
  {
    // Only the first "always" becomes "never", and the assertion below shows it is the response
    // setting of evt-simple-1.
    String xml = Files.readString(EVENTS).replaceFirst("always", "never");
    try (TestStation s = new TestStation(new BOadrVen2a()))
    {
      s.vtn.eventsXml(xml);
      BCadrDevice d = s.device;
      d.doConnect();
      TestStation.await(() -> count(s, "2.0a EiEvent oadrCreatedEvent") == 1);
      assertFalse(d.getEvent("evt-simple-1", false).getResponseRequired());
      s.vtn.eventsXml(xml.replace("never", "always"));
      // the change posts refreshEvents to the network pool, which the licence gate leaves dead
      d.getEvent("evt-simple-1", false).setOptIn(false);
      d.doRefreshEvents();
      TestStation.await(() -> count(s, "2.0a EiEvent oadrCreatedEvent") == 2);
      List<String> log = s.vtn.log();
      // Log entries alternate request and created, so entries 1 and 3 are the two created
      // messages. The first leaves out evt-simple-1, which needs no response; the second lists it
      // as optOut.
      assertTrue(log.get(1).contains("requestID=" + d.getHandle() + " opt evt-dispatch-2=optIn\n"), log.get(1));
      assertTrue(log.get(3).contains("opt evt-simple-1=optOut opt evt-dispatch-2=optIn\n"), log.get(3));
    }
  }
}
