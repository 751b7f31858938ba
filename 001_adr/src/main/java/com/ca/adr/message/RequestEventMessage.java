/*
 * Asks the server for pending events, choosing the 2.0b or 2.0a form from the device's profile.
 * The 2.0b path wraps its request with makeMessage, passes the reply to processOadrResponse and
 * reports any failure under the device's path. The 2.0a path processes the reply as a
 * distribute-event and lets exceptions leave execute.
 */
package com.ca.adr.message;

import com.ca.adr.BCadrDevice;

import javax.baja.xml.XElem;

public class RequestEventMessage extends OadrMessage
{
  public RequestEventMessage(BCadrDevice device)
  {
    super(device);
  }

  protected void execute() throws Exception
  {
    if (device.is2b())
    {
      try
      {
        XElem elem = makeRequestEvent2b(device);
        elem = device.postXml(SVC_EiEvent2b, elem);
        processOadrResponse(elem);
      }
      catch (Exception x)
      {
        error(device.toPathString(), x);
      }

    }
    else
    {
      XElem elem = makeRequestEvent2a(device);
      elem = device.postXml(SVC_EiEvent2a, elem);
      processDistributeEvent(elem);
    }
  }

  private static XElem makeRequestEvent2a(BCadrDevice ven)
  {
    XElem msg = new XElem(nsOadr2a, "oadrRequestEvent");
    msg.defineNs(nsOadr2a);
    msg.defineNs(nsEi);
    msg.defineNs(nsEmix);
    msg.defineNs(nsPyld);

    XElem re = x(nsPyld, "eiRequestEvent");
    // The device handle is sent as the request ID.
    re.addContent(x(nsPyld, "requestID", ven.getHandle() + ""));
    re.addContent(x(nsEi, "venID", ven.getVenId()));
    msg.addContent(re);
    return msg;
  }

  private static XElem makeRequestEvent2b(BCadrDevice ven)
  {
    XElem msg = new XElem(nsOadr2b, "oadrRequestEvent");
    msg.addAttr(nsEi, "schemaVersion", "2.0b");
    XElem re = x(nsPyld, "eiRequestEvent");
    re.addContent(x(nsPyld, "requestID", ven.getHandle() + ""));
    // A blank VEN ID is left out rather than sent empty.
    if (ven.getVenId().trim().length() > 0)
    {
      re.addContent(x(nsEi, "venID", ven.getVenId()));
    }
    msg.addContent(re);
    return makeMessage(msg);
  }

}
