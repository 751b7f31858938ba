/*
 * Checks how VEN devices turn VTN event XML into BCadrEvent children with signals and intervals,
 * raise an alert and fire the newEvent topic for new events, derive each event's state from its
 * times and status, and update or cancel stored events on later polls. The XML comes from the
 * statically imported Xml helpers. Times are compared through at, in the same minute offsets that
 * event is given. poll sets the VTN's events and runs a PollMessage on the calling thread, so its
 * effects are in place when it returns.
 */
package com.ca.adr.event;

import static com.ca.adr.event.Xml.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ca.adr.BCadrDevice;
import com.ca.adr.BOadrVen2a;
import com.ca.adr.BOadrVen2b;
import com.ca.adr.TestStation;
import com.ca.adr.message.PollMessage;
import com.ca.adr.util.BCadrEventState;
import com.ca.adr.util.BCadrState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BSourceState;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Subscriber;
import javax.baja.units.BUnit;

import org.junit.jupiter.api.Test;

/** Job 6: events. */
class EventsTest
{
  @Test
  void connectStoresEventsRaisesAlertAndFiresNewEvent() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2a()))
    {
      s.device.setAlertNewEvents(true);
      List<BComponentEvent> fired = new CopyOnWriteArrayList<>();
      // Only topic slots are kept, so the list sees newEvent firings and no property changes.
      new Subscriber() { public void event(BComponentEvent e) { if (e.getSlot().isTopic()) fired.add(e); } }.subscribe(s.device);
      String e1 = event("e 1", "active", -10, "PT1H", tol("PT10M") + ramp("PT15M") + rec("PT30M"),
        "<ei:venID>v1</ei:venID>", signal("s1", "LOAD_DISPATCH", "setpoint", KW, "PT30M=1", "PT30M=2.5"));
      BCadrDevice d = connect(s, events(e1));

      BCadrEvent e = d.getEvent("e 1", false);
      // The slot name escapes the space in the id as "$20".
      assertSame(e, d.getEvents().get("e$201"));
      assertEquals("e 1", e.getEventId());
      assertEquals(BCadrEventState.active, e.getEventState());
      assertEquals("P1", e.getProgram());
      assertTrue(e.getTestEvent());
      assertEquals("venID=v1", e.getTargets().encodeToString());
      // The start lies half of the ten-minute tolerance after the scheduled -10, giving -5. The
      // 15-minute ramp then starts at -20, the one-hour end falls at 55 and the 30-minute recovery
      // ends at 85.
      assertEquals(at(-5), e.actualEventStart());
      assertEquals(at(-20), e.actualRampStart());
      assertEquals(at(55), e.actualEventEnd());
      assertEquals(at(85), e.actualRecoveryEnd());
      BCadrSignal sig = (BCadrSignal)e.getSignals().get(0);
      assertEquals(BUnit.getUnit("kilowatt"), sig.getUnit());
      // The second interval, PT30M=2.5, carries payload 2.5.
      assertEquals(2.5, ((BCadrInterval)sig.getIntervals(null).get(1)).getPayload());
      TestStation.await(() -> s.vtn.log().stream().anyMatch(l -> l.contains("opt e 1=optIn")));

      // There is exactly one alert record for the new event, with the event's ord as source, the
      // default alarm class and the event start in its alarm data.
      assertEquals(1, s.alarms.getRecords().size());
      BAlarmRecord rec = s.alarms.getRecords().get(0);
      assertEquals(e.getSlotPathOrd(), rec.getSource().get(0));
      assertEquals("defaultAlarmClass", rec.getAlarmClass());
      assertEquals(BSourceState.alert, rec.getSourceState());
      assertEquals(e.getStart(), rec.getAlarmData().get("start"));
      assertTrue(rec.getAlarmData().get("msgText").toString().contains("Event ID: e 1"));
      assertTrue(rec.getAlarmData().get("msgText").toString().contains("Targets: venID=v1"));
      assertEquals(1, fired.size());
      assertSame(BCadrDevice.newEvent, fired.get(0).getSlot());
      assertSame(e, fired.get(0).getValue());

      s.device.setAlertNewEvents(false);
      // With alerts off, a new event still fires newEvent but adds no alarm record.
      fetch(s, events(e1, event("e2", "far", 60, "PT1H", "", "")));
      assertEquals(1, s.alarms.getRecords().size());
      assertEquals(2, fired.size());
      assertSame(d.getEvent("e2", false), fired.get(1).getValue());
      assertNull(d.getEvent("e3", false));
    }
  }

  @Test
  void stateRulesWithToleranceRampRecoveryAndPrecedence() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2a()))
    {
      // Each event is built so that one state rule decides it, and the expected states follow in
      // want.
      BCadrDevice d = connect(s, events(
        event("far", "far", 120, "PT1H", "", ""),
        event("near", "near", 120, "PT1H", "", ""),
        event("ramp", "far", 30, "PT1H", ramp("PT1H"), ""),
        event("active", "active", -10, "PT2H", ramp("PT5M"), ""),
        event("recovery", "active", -70, "PT1H", rec("PT2H"), ""),
        event("done", "active", -300, "PT1H", rec("PT1H"), ""),
        event("cancel", "cancelled", -10, "PT2H", "", ""),
        event("tolerance", "far", -3, "PT1H", tol("PT2H"), "")));
      String[] ids = { "far", "near", "ramp", "active", "recovery", "done", "cancel", "tolerance" };
      BCadrEventState[] want = { BCadrEventState.far, BCadrEventState.near, BCadrEventState.ramp,
        BCadrEventState.active, BCadrEventState.recovery, BCadrEventState.completed,
        BCadrEventState.cancelled, BCadrEventState.far };
      // far and near keep their status. ramp is in its ramp, which began at -30. active is inside
      // its two hours. recovery ended at -10 and recovers until 110. done ended at -240 and
      // recovered by -180. cancel stays cancelled though its times are active. tolerance starts at
      // 57, half of its two-hour tolerance after -3, so it is still far.
      for (int i = 0; i < ids.length; i++) assertEquals(want[i], state(d, ids[i]), ids[i]);
      assertEquals(at(57), d.getEvent("tolerance", false).actualEventStart());
      // -1 marks an event that has no ramp.
      assertEquals(-1, d.getEvent("far", false).actualRampStart());

      // An opt change asks the device to refresh its events: an ASYNC action the gate refuses.
      for (String id : new String[] { "active", "done", "cancel" })
        d.getEvent(id, false).setOptIn(false);
      // After unfinishedEvents, opt-out replaces both active and completed, while cancelled stays.
      d.unfinishedEvents();
      assertEquals(BCadrEventState.optOut, state(d, "active"));
      assertEquals(BCadrEventState.optOut, state(d, "done"));
      assertEquals(BCadrEventState.cancelled, state(d, "cancel"));
    }
  }

  @Test
  void pollLeavingAnEventOutCancelsItAndSignalsIntervalsAndUnitsFollow() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      BCadrDevice d = connect(s, events(
        event("a", "active", -10, "PT2H", "", "",
          signal("s1", "LOAD_DISPATCH", "level", unit("powerReal", "G"), "PT1H=1", "PT1H=2", "PT1H=3"),
          signal("s2", "BID_LOAD", "setpoint", unit("powerApparent", "none")),
          signal("s3", "BID_ENERGY", "setpoint", unit("energyReactive", "k")),
          signal("s4", "CHARGE_STATE", "setpoint", "<power:energyReal/>"),
          signal("s5", "SIMPLE", "level", KW)),
        event("b", "far", 60, "PT1H", "", ""),
        event("done", "far", -300, "PT1H", "", "")));
      BCadrEvent a = d.getEvent("a", false);
      // The unit comes from the item type and its multiplier: G on powerReal gives gigawatt, none
      // on powerApparent gives volt ampere, k on energyReactive gives kilovolt ampere hour
      // reactive, and energyReal with no multiplier gives watt hour. The SIMPLE signal gets no
      // unit although KW is given.
      String[] units = { "gigawatt", "volt ampere", "kilovolt ampere hour reactive", "watt hour", null };
      List<?> sigs = a.getSignals();
      for (int i = 0; i < units.length; i++)
        assertEquals(units[i] == null ? BUnit.NULL : BUnit.getUnit(units[i]), ((BCadrSignal)sigs.get(i)).getUnit());
      BCadrSignal s1 = (BCadrSignal)a.getSignalMap().get("s1");
      assertEquals(3, s1.getIntervals(null).size());

      // This poll drops s2 to s5, adds s6 and replaces the three intervals of s1 with two.
      poll(s, events(event("a", "active", -10, "PT2H", "", "",
        signal("s6", "BID_LOAD", "setpoint", unit("powerReactive", "M")),
        signal("s1", "LOAD_DISPATCH", "level", "", "PT1H=7", "PT30M=8"))));
      // The existing s1 object is kept and stays ahead of the new s6, although the XML lists s6
      // first.
      assertEquals(List.of("s1", "s6"), new ArrayList<>(a.getSignalMap().keySet()));
      assertSame(s1, a.getSignalMap().get("s1"));
      assertEquals(BUnit.getUnit("megavolt ampere reactive"), ((BCadrSignal)a.getSignalMap().get("s6")).getUnit());
      List<?> ivls = s1.getIntervals(null);
      assertEquals(2, ivls.size());
      assertEquals(8.0, ((BCadrInterval)ivls.get(1)).getPayload());
      // PT30M is 30 × 60 × 1000 = 1800000 ms.
      assertEquals(1800000, ((BCadrInterval)ivls.get(1)).getDuration().getMillis());
      // Left out of the poll, b is marked cancelled, while done, already past its end, keeps the
      // status far.
      assertEquals("cancelled", d.getEvent("b", false).getEventStatus());
      assertEquals("far", d.getEvent("done", false).getEventStatus());
      d.doUpdateTargets();
      // After doUpdateTargets, b is cancelled and done is completed.
      assertEquals(BCadrEventState.cancelled, state(d, "b"));
      assertEquals(BCadrEventState.completed, state(d, "done"));

      // An event without eiMarketContext fails the poll and disconnects the device, with the
      // missing element as the fail cause.
      poll(s, events("<oadr:oadrEvent><ei:eiEvent><ei:eventDescriptor><ei:eventID>c</ei:eventID>"
        + "</ei:eventDescriptor></ei:eiEvent></oadr:oadrEvent>"));
      assertEquals(BCadrState.disconnected, d.getState());
      assertEquals("Missing element: eiMarketContext", d.getHealth().getLastFailCause());
    }
  }

  static void poll(TestStation s, String events)
  {
    s.vtn.eventsXml(events);
    new PollMessage(s.device).run();
  }

  static BCadrEventState state(BCadrDevice d, String id) { return d.getEvent(id, false).getEventState(); }
}
