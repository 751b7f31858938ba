/*
 * Tells the VTN that the given events were received, in 2.0a or 2.0b form depending on the device.
 * Each event becomes an eventResponse with code 200 "OK", the request ID, the event ID and
 * modification number, and optIn or optOut taken from the event's opt-in flag. A 2.0b reply is
 * wrapped by makeMessage, posted to the 2.0b event service and checked with processOadrResponse. A
 * 2.0a reply is posted bare to the 2.0a service and checked with validateEiResponse.
 */
package com.ca.adr.message;

import com.ca.adr.BCadrDevice;
import com.ca.adr.event.BCadrEvent;

import java.util.ArrayList;

import javax.baja.xml.XElem;

/**
 * EventCreatedMessage
 */
public class EventCreatedMessage
  extends OadrMessage
{
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public EventCreatedMessage(BCadrDevice device, String reqId, ArrayList events)
  {
    super(device);
    this.reqId = reqId;
    this.events = events;
  }

////////////////////////////////////////////////////////////////
// Execute
////////////////////////////////////////////////////////////////

  @Override
  protected void execute()
    throws Exception
  {
    XElem elem;
    if (device.is2b())
    {
      elem = makeCreatedEvent2b(device, reqId, events);
      elem = device.postXml(SVC_EiEvent2b, elem);
      processOadrResponse(elem);
    }
    else
    {
      elem = makeCreatedEvent2a(device, reqId, events);
      elem = device.postXml(SVC_EiEvent2a, elem);
      validateEiResponse(elem);
    }
  }

////////////////////////////////////////////////////////////////
// Create Event Helpers
////////////////////////////////////////////////////////////////

  private static XElem makeCreatedEvent2a(BCadrDevice ven, String reqId, ArrayList events)
  {
    // The 2.0a form declares its four namespaces on the root element and is returned without
    // makeMessage.
    XElem msg = new XElem(nsOadr2a, "oadrCreatedEvent");
    msg.defineNs(nsOadr2a);
    msg.defineNs(nsEi);
    msg.defineNs(nsEmix);
    msg.defineNs(nsPyld);

    XElem ce = new XElem(nsPyld, "eiCreatedEvent");
    ce.addContent(makeEiResponse(reqId));
    ce.addContent(makeEventResponses(reqId, events));
    ce.addContent(x(nsEi, "venID", ven.getVenId()));
    msg.addContent(ce);

    return msg;
  }

  private static XElem makeCreatedEvent2b(BCadrDevice ven, String reqId, ArrayList events)
  {
    XElem msg = new XElem(nsOadr2b, "oadrCreatedEvent");
    msg.addAttr(nsEi, "schemaVersion", "2.0b");
    XElem ce = new XElem(nsPyld, "eiCreatedEvent");
    ce.addContent(makeEiResponse(reqId));
    ce.addContent(makeEventResponses(reqId, events));
    ce.addContent(x(nsEi, "venID", ven.getVenId()));
    msg.addContent(ce);

    return makeMessage(msg);
  }

  private static XElem makeEventResponses(String reqId, ArrayList events)
  {
    XElem ret = new XElem(nsEi, "eventResponses");
    // Every element must be a BCadrEvent, or the cast throws. An empty list yields an empty
    // eventResponses element.
    for (Object event : events)
    {
      BCadrEvent evt = (BCadrEvent) event;
      XElem res = new XElem(nsEi, "eventResponse");
      res.addContent(x(nsEi, "responseCode", "200"));
      res.addContent(x(nsEi, "responseDescription", "OK"));
      res.addContent(x(nsPyld, "requestID", reqId));
      XElem qe = new XElem(nsEi, "qualifiedEventID");
      qe.addContent(x(nsEi, "eventID", evt.getEventId()));
      qe.addContent(x(nsEi, "modificationNumber", evt.getModificationNumber()));
      res.addContent(qe);
      // The opt type follows each event's current opt-in flag, so changing it before this message
      // runs changes the reply.
      res.addContent(x(nsEi, "optType", evt.getOptIn() ? "optIn" : "optOut"));

      ret.addContent(res);
    }
    return ret;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final ArrayList events;
  private final String reqId;
}
