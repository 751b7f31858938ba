/*
 * Takes the device from connecting to connected. It is urgent and runs only while the device state
 * reports connecting. A 2.0b device first registers with the VTN: with no VEN ID it sends
 * oadrCreatePartyRegistration, and with one it queries its registration and falls back to creating
 * one if processing that reply throws. Events are then requested, polling is scheduled and the
 * state is set to connected. If an exception escapes before that, the state is not changed here.
 */
package com.ca.adr.message;

import com.ca.adr.BCadrDevice;
import com.ca.adr.util.BCadrState;
import com.ca.adr.util.Duration;

import javax.baja.sys.BRelTime;
import javax.baja.xml.XElem;

/**
 * DeviceConnectMessage
 */
public class DeviceConnectMessage
  extends OadrMessage
{
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public DeviceConnectMessage(BCadrDevice device)
  {
    super(device);
  }

  @Override
  public boolean isUrgent()
  {
    return true;
  }

  @Override
  protected boolean canExecute()
  {
    return device.getState().isConnecting();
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
      String venId = device.getVenId();
      // A null or empty VEN ID means the device has never registered, so the query step is
      // skipped.
      if ((venId == null) || (venId.isEmpty()))
      {
        elem = makeCreatePartyRegistration(device);
        elem = device.postXml(SVC_EiRegisterParty, elem);
        processRegistrationResponse(elem);
      }
      else
      {
        elem = makeQueryRegistration(device);
        elem = device.postXml(SVC_EiRegisterParty, elem);
        try
        {
          processRegistrationResponse(elem);
        }
        catch (Exception x)
        {
          elem = makeCreatePartyRegistration(device);
          elem = device.postXml(SVC_EiRegisterParty, elem);
          processRegistrationResponse(elem);
        }
      }
    }
    (new RequestEventMessage(device)).execute();
    device.schedulePoll();
    device.setState(BCadrState.connected);
  }

////////////////////////////////////////////////////////////////
// Registration Helpers
////////////////////////////////////////////////////////////////

  private static XElem makeCreatePartyRegistration(BCadrDevice ven)
  {
    XElem msg = new XElem(nsOadr2b, "oadrCreatePartyRegistration");
    msg.addAttr(nsEi, "schemaVersion", "2.0b");
    msg.addContent(x(nsPyld, "requestID", ven.getHandle() + ""));
    // venID is included only when it is non-blank.
    if (ven.getVenId().trim().length() > 0)
    {
      msg.addContent(x(nsEi, "venID", ven.getVenId()));
    }
    msg.addContent(x(nsOadr2b, "oadrProfileName", "2.0b"));
    msg.addContent(x(nsOadr2b, "oadrTransportName", "simpleHttp"));
    msg.addContent(x(nsOadr2b, "oadrReportOnly", "false"));
    msg.addContent(x(nsOadr2b, "oadrXmlSignature", "false"));
    msg.addContent(x(nsOadr2b, "oadrVenName", ven.getDisplayName(null)));
    msg.addContent(x(nsOadr2b, "oadrHttpPullModel", "true"));

    return makeMessage(msg);
  }

  private static XElem makeQueryRegistration(BCadrDevice ven)
  {
    XElem msg = new XElem(nsOadr2b, "oadrQueryRegistration");
    msg.addAttr(nsEi, "schemaVersion", "2.0b");
    // The query carries only the request ID, which is the device handle.
    msg.addContent(x(nsPyld, "requestID", ven.getHandle() + ""));

    return makeMessage(msg);
  }

////////////////////////////////////////////////////////////////
// Registration Processing
////////////////////////////////////////////////////////////////

  private void processRegistrationResponse(XElem resp)
  {
    // The reply is unwrapped through oadrSignedObject to oadrCreatedPartyRegistration. Its
    // eiResponse is validated before any field is copied to the device.
    resp = elem(elem(resp, "oadrSignedObject"), "oadrCreatedPartyRegistration");
    validateEiResponse(resp.elem("eiResponse"));
    String value = text(resp, "registrationID", false);
    // Each field is copied only when present, non-empty and different from the current value. A
    // changed VEN ID also cancels the device's reports.
    if ((value != null) && (!value.isEmpty()) && (!value.equals(device.getRegistrationId())))
    {
      device.setRegistrationId(value);
    }
    value = text(resp, "venID", false);
    if ((value != null) && (!value.isEmpty()) && (!value.equals(device.getVenId())))
    {
      device.setVenId(value);
      device.cancelReports();
    }
    value = text(resp, "vtnID", false);
    if ((value != null) && (!value.isEmpty()) && (!value.equals(device.getVtnId())))
    {
      device.setVtnId(value);
    }
    // The requested poll frequency is an ISO duration. For example, PT10S sets polling to 10
    // seconds.
    value = text(elem(resp, "oadrRequestedOadrPollFreq", false), "duration", false);
    if ((value != null) && (!value.isEmpty()))
    {
      BRelTime rt = Duration.make(value).toRelTime();
      device.setPollFrequency(rt);
    }
  }
}
