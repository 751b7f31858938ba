package com.ca.adr.message;

import com.ca.adr.BCadrDevice;

import javax.baja.xml.XElem;

/**
 * PollMessage executes a 2.0b oadrPoll.
 */
public class PollMessage
  extends OadrMessage
{
  public PollMessage(BCadrDevice device)
  {
    super(device);
  }

  protected void execute()
    throws Exception
  {
    // format the request XML payload
    XElem elem = makePoll(device);

    // post the request
    elem = device.postXml(SVC_OadrPoll, elem);

    // process the response
    processOadrResponse(elem);
  }

  private static XElem makePoll(BCadrDevice ven)
  {
    XElem msg = new XElem(nsOadr2b, "oadrPoll");
    // Same attribute that addSchemaVersion adds.
    msg.addAttr(nsEi, "schemaVersion", "2.0b");
    msg.addContent(x(nsEi, "venID", ven.getVenId()));
    return makeMessage(msg);
  }
}
