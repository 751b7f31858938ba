/*
 * Builds OpenADR event XML for the tests and feeds it to a TestStation's VTN. event wraps signal
 * fragments and raw target content in an oadrEvent with a fixed modification number, market
 * context and test flag. events joins several of these under a root that declares every prefix the
 * fragments use. Start times are whole minutes counted from T0, so tests compare times through at.
 * connect and fetch give the text to the VTN, then have the device connect or request events.
 */
package com.ca.adr.event;

import com.ca.adr.BCadrDevice;
import com.ca.adr.TestStation;
import com.ca.adr.message.RequestEventMessage;
import com.ca.adr.util.BCadrState;

import java.time.Instant;

/** Builds event texts for the VTN stand-in, times in minutes from now. */
public final class Xml
{
  /**
   * Now, truncated to the whole minute and fixed once when the class loads, so every time in a run
   * shares one base; 12:34:56.789 becomes 12:34:00.000.
   */
  public static final long T0 = System.currentTimeMillis() / 60000 * 60000;

  public static String events(String... evts)
  {
    // The root has no namespace of its own. It only declares prefixes, so fragments can be joined
    // without change.
    return "<events xmlns:oadr='http://openadr.org/oadr-2.0b/2012/07'"
      + " xmlns:ei='http://docs.oasis-open.org/ns/energyinterop/201110'"
      + " xmlns:emix='http://docs.oasis-open.org/ns/emix/2011/06'"
      + " xmlns:power='http://docs.oasis-open.org/ns/emix/2011/06/power'"
      + " xmlns:scale='http://docs.oasis-open.org/ns/emix/2011/06/siscale'"
      + " xmlns:xcal='urn:ietf:params:xml:ns:icalendar-2.0'"
      + " xmlns:strm='urn:ietf:params:xml:ns:icalendar-2.0:stream'>" + String.join("", evts) + "</events>";
  }

  /**
   * A powerReal unit with scale k; appended to a signal's extra content, it gives the signal's
   * values in kilowatts.
   */
  public static final String KW = unit("powerReal", "k");

  /** Connects the device (tolerance factor 0.5) to a VTN handing out these events. */
  public static BCadrDevice connect(TestStation s, String events)
  {
    s.vtn.eventsXml(events);
    s.device.setToleranceRandom(0.5);
    s.device.doConnect();
    // Polls until the state is connected, so later steps run against a connected device.
    TestStation.await(() -> s.device.getState() == BCadrState.connected);
    return s.device;
  }

  /** The VTN hands out these events from now on, and the device fetches them. */
  public static void fetch(TestStation s, String events)
  {
    s.vtn.eventsXml(events);
    // The request runs on the calling thread instead of through the device's message queue.
    new RequestEventMessage(s.device).run();
  }

  /**
   * T0 plus min minutes; a negative min lies in the past, so at(-10) is ten minutes before T0.
   */
  public static long at(long min) { return T0 + min * 60000; }

  /** props: extra xcal properties (tol, ramp, rec); targets: eiTarget content. */
  public static String event(String id, String status, long startMin, String dur, String props,
                             String targets, String... signals)
  {
    // dtstart is printed by Instant.toString in UTC. props go right after the duration inside
    // xcal:properties, and targets go as raw content of eiTarget.
    return "<oadr:oadrEvent><ei:eiEvent><ei:eventDescriptor><ei:eventID>" + id
      + "</ei:eventID><ei:modificationNumber>3</ei:modificationNumber><ei:eiMarketContext>"
      + "<emix:marketContext>P1</emix:marketContext></ei:eiMarketContext><ei:eventStatus>" + status
      + "</ei:eventStatus><ei:testEvent>true</ei:testEvent></ei:eventDescriptor><ei:eiActivePeriod>"
      + "<xcal:properties><xcal:dtstart><xcal:date-time>" + Instant.ofEpochMilli(at(startMin))
      + "</xcal:date-time></xcal:dtstart>" + dur("xcal:duration", dur) + props
      + "</xcal:properties></ei:eiActivePeriod><ei:eiEventSignals>" + String.join("", signals)
      + "</ei:eiEventSignals><ei:eiTarget>" + targets + "</ei:eiTarget></ei:eiEvent></oadr:oadrEvent>";
  }

  public static String tol(String d)
  {
    // The tolerance duration is written bare inside startafter, without the extra xcal:duration
    // wrapper that dur adds.
    return "<xcal:tolerance><xcal:tolerate><xcal:startafter>" + d
      + "</xcal:startafter></xcal:tolerate></xcal:tolerance>";
  }

  /**
   * Ramp-up and recovery use the same double duration wrapper as the event duration.
   */
  public static String ramp(String d) { return dur("ei:x-eiRampUp", d); }
  public static String rec(String d) { return dur("ei:x-eiRecovery", d); }

  /** ivls: "duration=payload". */
  public static String signal(String id, String name, String type, String more, String... ivls)
  {
    StringBuilder b = new StringBuilder("<ei:eiEventSignal><strm:intervals>");
    // Each interval text must contain "=": the left side is the interval duration and the right
    // side is the float payload, so "PT1H=40" is a one-hour interval of 40.
    for (String i : ivls)
      b.append("<ei:interval>").append(dur("xcal:duration", i.split("=")[0]))
        .append("<ei:signalPayload><ei:payloadFloat><ei:value>").append(i.split("=")[1])
        .append("</ei:value></ei:payloadFloat></ei:signalPayload></ei:interval>");
    // more goes after signalID, which lets callers add signal targets or a unit element.
    return b + "</strm:intervals><ei:signalName>" + name + "</ei:signalName><ei:signalType>" + type
      + "</ei:signalType><ei:signalID>" + id + "</ei:signalID>" + more + "</ei:eiEventSignal>";
  }

  public static String unit(String el, String scale)
  {
    return "<power:" + el + "><scale:siScaleCode>" + scale + "</scale:siScaleCode></power:" + el + ">";
  }

  private static String dur(String el, String d)
  {
    // The named element wraps an inner xcal:duration holding the text.
    return "<" + el + "><xcal:duration>" + d + "</xcal:duration></" + el + ">";
  }
}
