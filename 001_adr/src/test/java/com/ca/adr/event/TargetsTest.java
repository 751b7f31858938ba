/*
 * Checks the target sets that events and proxy points match against, and the Duration type. The
 * first test decodes eiTarget XML into name=value entries and encodes them back both as an escaped
 * comma-separated string and as XML. It also checks which inputs give the shared NULL instances.
 * The second covers matching, order-free equality and adding entries. The third parses ISO-8601
 * style durations and prints relative times back. The expected strings fix the exact escaping,
 * entry order and field layout.
 */
package com.ca.adr.event;

import static org.junit.jupiter.api.Assertions.*;

import com.ca.adr.util.BCadrEventTargets;
import com.ca.adr.util.BCadrSignalTargets;
import com.ca.adr.util.BCadrTargets;
import com.ca.adr.util.Duration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.baja.sys.BRelTime;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;

import org.junit.jupiter.api.Test;

/** Targets encode/decode/match rules and durations, which events and proxy points rest on. */
class TargetsTest
{
  /**
   * Short factory for event targets built from the encoded string form.
   */
  static BCadrTargets ev(String s) { return BCadrEventTargets.make(s); }

  @Test
  void eiTargetDecodesToEntriesThatEncodeBothWays() throws Exception
  {
    // The input repeats the venID, nests two pnode nodes, has a serviceArea with an unknown child,
    // and wraps pointOfDelivery inside transportInterface. The next assertions show four entries
    // survive: the repeat and the serviceArea are dropped.
    XElem tgt = XParser.make(new ByteArrayInputStream(("<ei:eiTarget xmlns:ei='urn:ei' xmlns:power='urn:p'>"
      + "<ei:venID>v,1:\\=x</ei:venID><power:pnode><power:node>n1</power:node><power:node>n2</power:node>"
      + "</power:pnode><ei:serviceArea><x>a</x></ei:serviceArea><ei:transportInterface>"
      + "<power:pointOfDelivery><power:mrid>d</power:mrid></power:pointOfDelivery></ei:transportInterface>"
      + "<ei:venID>v,1:\\=x</ei:venID>"
      + "</ei:eiTarget>").getBytes())).parse(true);
    BCadrTargets t = BCadrEventTargets.NULL.decodeXml(tgt.elems());
    // Inside a value, comma, colon, backslash and equals each get a leading backslash, so v,1:\=x
    // encodes as v\,1\:\\\=x.
    assertEquals("venID=v\\,1\\:\\\\\\=x,pnode=n1,pnode=n2,pointOfDelivery=d", t.encodeToString());
    assertEquals(4, t.size());
    // Parsing the encoded text gives an equal set, and the value comes back unescaped.
    BCadrTargets back = ev(t.encodeToString());
    assertEquals(t, back);
    assertTrue(back.contains("venID", "v,1:\\=x"));

    ByteArrayOutputStream b = new ByteArrayOutputStream();
    XElem x = new XElem(null, "x");
    // encodeXml adds one child per entry to x. pnode values come out inside power:mrid, and
    // pointOfDelivery comes out as a flat ei element rather than its nested input form.
    t.encodeXml(x);
    XWriter w = new XWriter(b);
    x.write(w);
    w.close();
    assertEquals("<x><ei:venID>v,1:\\=x</ei:venID><power:pnode><power:mrid>n1</power:mrid></power:pnode>"
      + "<power:pnode><power:mrid>n2</power:mrid></power:pnode><ei:pointOfDelivery>d</ei:pointOfDelivery></x>", b.toString());

    // Empty input keeps the shared NULL instance: no elements, an empty string, "*", or a name
    // with a null value. assertSame checks identity, not just equality.
    assertSame(BCadrEventTargets.NULL, BCadrEventTargets.NULL.decodeXml(new XElem[0]));
    assertSame(BCadrSignalTargets.NULL, BCadrSignalTargets.make(""));
    assertSame(BCadrEventTargets.NULL, ev("*"));
    assertSame(BCadrEventTargets.NULL, BCadrEventTargets.make("", null));
    // A name with an empty value becomes the wildcard *, while a bare name with no =value is
    // rejected.
    assertEquals("groupID=*", BCadrEventTargets.make("groupID", "").encodeToString());
    assertThrows(IllegalArgumentException.class, () -> ev("venID"));
  }

  @Test
  void matchingAddingAndEquality()
  {
    BCadrTargets evt = ev("venID=v1,groupID=g1");
    // NULL on either side matches anything.
    assertTrue(BCadrEventTargets.NULL.matches(evt));
    assertTrue(ev("groupID=g2").matches(BCadrEventTargets.NULL));
    // A filter with several values for one name matches when any of them is in the event (g1
    // here). A * value needs the name to be present, so partyID=* fails.
    assertTrue(ev("groupID=g2,groupID=g1").matches(evt));
    assertTrue(ev("groupID=*").matches(evt));
    assertFalse(ev("groupID=g2").matches(evt));
    assertFalse(ev("partyID=*").matches(evt));
    // A concrete filter value does not match an event's *, and names are compared with case.
    assertFalse(ev("groupID=g1").matches(ev("groupID=*")));
    assertFalse(ev("GROUPID=g1").matches(evt));

    // Equality and hash ignore entry order but not values or entry count.
    assertEquals(evt, ev("groupID=g1,venID=v1"));
    assertEquals(evt.hashCode(), ev("groupID=g1,venID=v1").hashCode());
    assertNotEquals(evt, ev("groupID=g1"));
    assertNotEquals(evt, ev("groupID=g1,venID=v2"));
    // Adding an entry already present returns the same instance. A new entry gives a new set with
    // it appended last, and evt keeps its size of 2.
    assertSame(evt, evt.add("venID", "v1"));
    BCadrTargets more = evt.add("resourceID", "r");
    assertEquals("venID=v1,groupID=g1,resourceID=r", more.encodeToString());
    assertEquals(2, evt.size());
    assertSame(BCadrEventTargets.NULL, evt.add("*", null));
    // Duplicate pairs passed to make collapse into one entry.
    assertEquals("a=1", BCadrSignalTargets.make(new String[][] { { "a", "1" }, { "a", "1" } }).encodeToString());
  }

  @Test
  void durationsParseAndPrint()
  {
    // 1 h + 30 min + 15.250 s = 3600000 + 1800000 + 15250 = 5415250 ms.
    assertEquals(5415250, Duration.make("PT1H30M15.250S").toRelTime().getMillis());
    // A leading + is accepted.
    assertEquals(900000, Duration.make("+PT15M").toRelTime().getMillis());
    assertEquals(500, Duration.make("PT0.5S").toRelTime().getMillis());
    assertEquals(30000, Duration.make("PT30S").toRelTime().getMillis());
    // A leading - marks the whole duration negative; the fields themselves stay positive.
    Duration d = Duration.make("-P1Y2M3DT4H");
    assertTrue(d.isNegative());
    assertArrayEquals(new int[] { 1, 2, 3, 4, 0 }, new int[] { d.getYears(), d.getMonths(), d.getDays(), d.getHours(), d.getMinutes() });
    // M before T means months and after T means minutes.
    assertEquals(2, Duration.make("P2M").getMonths());
    assertEquals(2, Duration.make("PT2M").getMinutes());
    // A null text gives a zero duration instead of an error.
    assertEquals(0, Duration.make((String)null).toRelTime().getMillis());
    // Each bad text (no leading P, a P with no fields, T without P) fails with a message naming
    // the text.
    for (String bad : new String[] { "5M", "P", "T1H" })
      assertEquals("Invalid duration: " + bad, assertThrows(RuntimeException.class, () -> Duration.make(bad)).getMessage());

    // Printing splits milliseconds into days down to seconds. For example 90061250 = 86400000 +
    // 3600000 + 60000 + 1250, which gives P1DT1H1M1.250S.
    assertEquals("P1DT1H1M1.250S", Duration.make(BRelTime.make(90061250L)).toString());
    // The sign goes in front, and a zero fraction of seconds is left out.
    assertEquals("-PT1M30S", Duration.make(BRelTime.make(-90000L)).toString());
    // A non-zero fraction is always printed with three digits.
    assertEquals("PT0.500S", Duration.make(BRelTime.make(500L)).toString());
    // Printing and parsing back keeps every millisecond: 90061005 prints as P1DT1H1M1.005S.
    assertEquals(90061005, Duration.make(Duration.make(BRelTime.make(90061005L)).toString()).toRelTime().getMillis());
    // A zero duration prints as PT0S rather than an empty period.
    assertEquals("PT0S", Duration.make(BRelTime.make(0L)).toString());
  }
}
