/*
 * Checks opting an event out and back in, and that the VTN sees each choice. Opt actions on proxy
 * points, or the event's own optIn flag, change the event. The test then calls doRefreshEvents
 * directly and waits for the VTN to log the next answer for e1. The first answer after connecting
 * is always optIn.
 */
package com.ca.adr.point;

import static com.ca.adr.event.Xml.*;
import static com.ca.adr.point.ProxyPointsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ca.adr.BCadrDevice;
import com.ca.adr.BOadrVen2a;
import com.ca.adr.BOadrVen2b;
import com.ca.adr.TestStation;
import com.ca.adr.event.BCadrEvent;
import com.ca.adr.util.BCadrEventState;

import javax.baja.control.BNumericPoint;
import javax.baja.sys.BAction;

import org.junit.jupiter.api.Test;

/**
 * Job 7: opt out / opt in. An opt change asks the device to refresh its events, an ASYNC action
 * the licence gate refuses (NullPointerException); the tests then refresh as the pool would have.
 */
class OptTest
{
  static void answered(TestStation s, String opt, long times)
  {
    // Waits until exactly times log entries carry this opt for e1. The log only grows, so an extra
    // answer keeps the wait from ending.
    TestStation.await(() -> s.vtn.log().stream().filter(l -> l.contains("opt e1=" + opt)).count() == times);
  }

  @Test
  void pointOptActionsSetTheEventAndTheNextAnswerCarriesThem() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2a()))
    {
      BCadrDevice d = connect(s, events(E1));
      answered(s, "optIn", 1);
      BNumericPoint p = new BNumericPoint();
      // The proxy takes SIMPLE signals of any type, and the opt actions are added as children of
      // its point.
      BCadrProxyExt x = point(d, "p", p, "SIMPLE", "*");
      p.add("optOut", new BCadrOptOut());
      p.add("optIn", new BCadrOptIn());
      // Linking the point to e1 first lets the opt actions find the event.
      d.doUpdateTargets();
      BCadrEvent e = d.getEvent("e1", false);

      ((BAction)p.get("optOut")).invoke(p, null);
      assertFalse(e.getOptIn());
      d.doRefreshEvents();
      answered(s, "optOut", 1);
      // After an update, the proxy reports optOut and its point's out goes null.
      d.doUpdateTargets();
      assertEquals(BCadrEventState.optOut, x.getEventState());
      assertTrue(out(x).getStatus().isNull());

      ((BAction)p.get("optIn")).invoke(p, null);
      assertTrue(e.getOptIn());
      d.doRefreshEvents();
      answered(s, "optIn", 2);

      BNumericPoint q = new BNumericPoint();
      // q's proxy takes NONE, which no signal of e1 has, and plain has no proxy. Their optOut
      // actions leave e1 opted in.
      point(d, "q", q, "NONE", "*").optOut();
      q.add("optOut", new BCadrOptOut());
      BNumericPoint plain = new BNumericPoint();
      plain.add("optOut", new BCadrOptOut());
      d.getPoints().add("plain", plain);
      ((BAction)q.get("optOut")).invoke(q, null);
      ((BAction)plain.get("optOut")).invoke(plain, null);
      assertTrue(e.getOptIn());
    }
  }

  @Test
  void optOutOfA2bEventIsAnsweredOnTheNextFetch() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      BCadrDevice d = connect(s, events(E1));
      answered(s, "optIn", 1);
      // On 2.0b, the event's flag is set directly, and the answer is logged as an oadrCreatedEvent
      // carrying optOut.
      d.getEvent("e1", false).setOptIn(false);
      d.doRefreshEvents();
      answered(s, "optOut", 1);
      assertTrue(s.vtn.log().stream().anyMatch(l -> l.startsWith("2.0b EiEvent oadrCreatedEvent") && l.contains("optOut")));
    }
  }
}
