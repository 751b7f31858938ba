/*
 * Checks how doUpdateTargets feeds proxy points from the device's events. Each proxy filters by
 * signal names, signal types, programs, event targets and signal targets. A point that matches
 * gets the signal's ord, its current interval value and the event times, plus the next interval's
 * start and value. A point that matches nothing reads null with an empty event ID and idle state.
 * When events change on the VTN, a fetch followed by another update moves points to the new state.
 * The helpers and E1 are shared with the opt tests.
 */
package com.ca.adr.point;

import static com.ca.adr.event.Xml.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ca.adr.BCadrDevice;
import com.ca.adr.BOadrVen2a;
import com.ca.adr.TestStation;
import com.ca.adr.event.BCadrSignal;
import com.ca.adr.util.BCadrEventState;
import com.ca.adr.util.BCadrEventTargets;
import com.ca.adr.util.BCadrSignalTargets;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.units.BUnit;

import org.junit.jupiter.api.Test;

/** Job 8: proxy points fed by doUpdateTargets. */
class ProxyPointsTest
{
  /** A point under the device's points whose proxy takes signals of these names and types. */
  static BCadrProxyExt point(BCadrDevice d, String name, BControlPoint p, String names, String types)
  {
    // Sets the filters, attaches the proxy and adds the point under the device's points, so the
    // next update considers it.
    BCadrProxyExt x = new BCadrProxyExt();
    x.setSignalNames(names);
    x.setSignalTypes(types);
    p.setProxyExt(x);
    d.getPoints().add(name, p);
    return x;
  }

  /**
   * The parent point's out value, which is where the proxy writes the signal value.
   */
  static BStatusValue out(BCadrProxyExt x) { return x.getParentPoint().getOutStatusValue(); }

  /**
   * E1 started at at(-10) and lasts two hours in two one-hour intervals. Its current interval ends
   * at at(50) and the event at at(110). Signal d targets resource r1 and is in kilowatts.
   */
  static final String E1 = event("e1", "active", -10, "PT2H", "", "<ei:groupID>g1</ei:groupID>",
    signal("d", "LOAD_DISPATCH", "setpoint", "<ei:eiTarget><ei:resourceID>r1</ei:resourceID></ei:eiTarget>" + KW,
      "PT1H=40", "PT1H=50"),
    signal("s", "SIMPLE", "level", "", "PT1H=2", "PT1H=0"));
  /**
   * E2 is far, starts at at(60) and targets group g9 only.
   */
  static final String E2 = event("e2", "far", 60, "PT1H", "", "<ei:groupID>g9</ei:groupID>",
    signal("s", "SIMPLE", "level", "", "PT1H=1"));

  @Test
  void matchingPointsOfEachKindGetTheActiveAndNextInterval() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2a()))
    {
      BCadrDevice d = connect(s, events(E1, E2));
      BCadrProxyExt num = point(d, "num", new BNumericPoint(), "LOAD_DISPATCH", "*");
      // p0,p1 still matches market context P1, while P2 on prog below does not.
      num.setPrograms("p0,p1");
      num.setEventTargets((BCadrEventTargets)BCadrEventTargets.make("groupID", "g1"));
      // Resource r1 matches signal d's own target; res below, with r2, does not.
      num.setSignalTargets((BCadrSignalTargets)BCadrSignalTargets.make("resourceID", "r1"));
      BNumericPoint watt = new BNumericPoint();
      watt.setFacets(BFacets.make("units", BUnit.getUnit("watt")));
      // A point that already has watt units keeps them, and the signal's kilowatts show only as
      // the proxy's device facets.
      BCadrProxyExt kw = point(d, "watt", watt, "LOAD_DISPATCH", "*");
      // bool, enm and str all take the SIMPLE signal. bool reads level 2 as true and the next
      // level 0 as false. str's lower-case "simple" still matches the name.
      BCadrProxyExt bool = point(d, "bool", new BBooleanPoint(), "*", "*");
      BCadrProxyExt enm = point(d, "enm", new BEnumPoint(), "*", "level");
      BCadrProxyExt str = point(d, "str", new BStringPoint(), "simple", "*");
      // Only E2 targets g9, so future sees a far event: null out, but the next interval's start
      // and value are filled.
      BCadrProxyExt future = point(d, "future", new BNumericPoint(), "SIMPLE", "*");
      future.setEventTargets((BCadrEventTargets)BCadrEventTargets.make("groupID", "g9"));
      BCadrProxyExt prog = point(d, "prog", new BNumericPoint(), "*", "*");
      prog.setPrograms("P2");
      BCadrProxyExt grp = point(d, "grp", new BNumericPoint(), "*", "*");
      grp.setEventTargets((BCadrEventTargets)BCadrEventTargets.make("groupID", "g2"));
      // The type list lets price and level through but not setpoint.
      BCadrProxyExt type = point(d, "type", new BNumericPoint(), "LOAD_DISPATCH", "price,level");
      BCadrProxyExt res = point(d, "res", new BNumericPoint(), "LOAD_DISPATCH", "*");
      res.setSignalTargets((BCadrSignalTargets)BCadrSignalTargets.make("resourceID", "r2"));
      d.doUpdateTargets();

      BCadrSignal sig = (BCadrSignal)d.getEvent("e1", false).getSignalMap().get("d");
      assertEquals(sig.getSlotPathOrd(), num.getSignal());
      assertEquals("40.0 {ok}", out(num).toString());
      assertEquals("e1", num.getEventId());
      assertEquals(BCadrEventState.active, num.getEventState());
      assertTrue(num.getTestEvent());
      // With no ramp-up the ramp start is NULL, and with no recovery the recovery end equals the
      // event end.
      assertEquals(BAbsTime.NULL, num.getRampStart());
      assertEquals(at(-10), num.getEventStart().getMillis());
      // Event end is -10 + 120 = 110 minutes; the next interval starts at -10 + 60 = 50.
      assertEquals(at(110), num.getEventEnd().getMillis());
      assertEquals(at(110), num.getRecoveryEnd().getMillis());
      assertEquals(at(50), num.getNextIntervalStart().getMillis());
      assertEquals("50.0 {ok}", num.get("nextIntervalValue").toString());
      // A point without units gets kilowatt from the signal into its own facets.
      assertEquals(BUnit.getUnit("kilowatt"), num.getParentPoint().getFacets().get("units"));
      assertEquals(BUnit.getUnit("kilowatt"), kw.getDeviceFacets().get("units"));
      assertEquals(BUnit.getUnit("watt"), kw.getParentPoint().getFacets().get("units"));
      assertEquals("true {ok}", out(bool).toString());
      assertEquals("false {ok}", bool.get("nextIntervalValue").toString());
      assertEquals("2 {ok}", out(enm).toString());
      assertEquals("2.0 {ok}", out(str).toString());
      assertTrue(out(future).getStatus().isNull());
      assertEquals(BCadrEventState.far, future.getEventState());
      assertEquals(at(60), future.getNextIntervalStart().getMillis());
      assertEquals("1.0 {ok}", future.get("nextIntervalValue").toString());
      // These four each fail one filter (program, group, type, resource), so they read null, empty
      // ID and idle.
      for (BCadrProxyExt x : new BCadrProxyExt[] { prog, grp, type, res })
      {
        assertTrue(out(x).getStatus().isNull(), x.getName());
        assertEquals("", x.getEventId());
        assertEquals(BCadrEventState.idle, x.getEventState());
      }

      // Once e1 has gone from the VTN, num reads cancelled with null out and no next interval.
      // bool moves to the far e2: null out, with next value 1 shown as true.
      fetch(s, events(E2));
      d.doUpdateTargets();
      assertTrue(out(num).getStatus().isNull());
      assertEquals(BCadrEventState.cancelled, num.getEventState());
      assertEquals(BAbsTime.NULL, num.getNextIntervalStart());
      assertEquals("e2", bool.getEventId());
      assertTrue(out(bool).getStatus().isNull());
      assertEquals("true {ok}", bool.get("nextIntervalValue").toString());
    }
  }

  @Test
  void aPointWhoseSignalIsDroppedReadsNullAndIdle() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2a()))
    {
      String lvl = signal("s", "SIMPLE", "level", "", "PT2H=1");
      BCadrDevice d = connect(s, events(event("e", "active", -10, "PT2H", "", "", lvl,
        signal("p", "ELECTRICITY_PRICE", "price", "", "PT2H=0.27"))));
      // A string point takes the price signal and shows 0.27 as text.
      BCadrProxyExt str = point(d, "str", new BStringPoint(), "ELECTRICITY_PRICE", "*");
      d.doUpdateTargets();
      d.doUpdateTargets(); // the second caches the signal
      assertEquals("0.27 {ok}", out(str).toString());
      // Same event ID without the price signal: after the next update the point reads null and
      // idle.
      fetch(s, events(event("e", "active", -10, "PT2H", "", "", lvl)));
      d.doUpdateTargets();
      assertTrue(out(str).getStatus().isNull());
      assertEquals(BCadrEventState.idle, str.getEventState());
    }
  }
}
