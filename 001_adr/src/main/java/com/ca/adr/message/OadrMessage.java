/*
 * Shared base for the 2.0b OpenADR messages a device queues. run() checks canExecute, calls the
 * subclass execute(), and reports the outcome back to the device through pingOk, pingFail, its
 * connection state and the onMessageFailed hook. Subclasses build requests with makeMessage,
 * makePayload and the x and opt helpers, post them through the device, and pass replies to
 * processOadrResponse. That method sends each child of oadrSignedObject to event processing,
 * response validation or report cancellation, or queues a follow-up message. The elem and text
 * helpers read the XML and throw MessageException when a required child is missing, and run()
 * turns that into a disconnected state.
 */
package com.ca.adr.message;

import com.ca.adr.BCadrDevice;
import com.ca.adr.BOadrVen2b;
import com.ca.adr.CadrConstants;
import com.ca.adr.event.BCadrEvent;
import com.ca.adr.report.BCadrReportRequest;
import com.ca.adr.util.BCadrState;
import com.ca.adr.util.Logging;
import com.ca.adr.util.Message;
import com.ca.adr.util.MessageException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.SlotCursor;
import javax.baja.xml.XElem;
import javax.baja.xml.XNs;

/**
 * OadrMessage defines the common base class
 * of the 2.0b specific OADR messages.
 *
 */
public abstract class OadrMessage
  implements CadrConstants, Logging, Message
{
  /**
   * Constructor.
   */
  public OadrMessage(BCadrDevice device) { this.device = device; }

  /**
   * Add the 2.0b schemaVersion attribute to the element.
   */
  public static XElem addSchemaVersion(XElem elem)
  {
    // Returns the element that addAttr gives back, so callers can chain further calls on it.
    return elem.addAttr(nsEi, "schemaVersion", "2.0b");
  }

  /**
   * Default coalesce is devicePath:className.
   */
  public String getCoalesceKey()
  {
    // Built once and cached in key. Two messages of the same class for the same device produce
    // equal keys: the device path, a colon, then the full class name.
    if (key == null) key = device.toPathString() + ":" + getClass().getName();
    return key;
  }

  /**
   * Get the device for this message.
   */
  public BCadrDevice getDevice() { return device; }

  /**
   * Override isUrgent to false.
   */
  public boolean isUrgent() { return false; }

  /**
   * Make an OADR message with the given body element.
   */
  public static XElem makeMessage(XElem msg)
  {
    // Nests the body as oadrPayload, then oadrSignedObject, then msg, so the namespaces declared
    // by makePayload are in scope for the whole body.
    return makePayload().addContent(
           new XElem(nsOadr2b, "oadrSignedObject").addContent(msg));
  }

  /**
   * Convert a Baja status to the OpenADR data quality code which
   * is basically the same as OPC quality codes.
   */
  public static String toDataQuality(BObject source)
  {
    // A source that does not carry a status is treated as ok.
    BStatus status = BStatus.ok;
    if (source instanceof BIStatus)
      status = ((BIStatus)source).getStatus();
    // The tests run in this order and the first match wins. Ok is tested before anything else, and
    // a status that is both stale and overridden maps to the stale text.
    if (status.isOk())        return "Quality Good - Non Specific";
    if (status.isDisabled())  return "Quality Bad - Out of Service";
    if (status.isDown())      return "Quality Bad - Comm Failure";
    if (status.isFault())     return "Quality Uncertain - Non Specific";
    if (status.isStale())     return "Quality Uncertain - Last Known Value";
    if (status.isNull())      return "Quality Bad - Non Specific";
    if (status.isOverridden()) return "Quality Good - Local Override";
    else                       return "Quality Good - Non Specific";
  }

  /////////////////////////////////////////////////////////////////
  // Message
  /////////////////////////////////////////////////////////////////

  public void run()
  {
    // pingOk is reached only when execute returns without throwing. When canExecute is false, the
    // method returns quietly with no ping of either kind.
    try
    {
      if (!canExecute()) return;
      execute();
      device.pingOk();
    }
    catch(MessageException ex)
    {
      // A MessageException comes, for example, from validateEiResponse on a 4xx or 5xx code or
      // from a checked elem lookup. It marks the device disconnected and reports the exception
      // message without logging a stack trace.
      device.setState(BCadrState.disconnected);
      device.pingFail(ex.getMessage());
      onMessageFailed();
    }
    catch(Throwable ex)
    {
      // Any other exception is also logged against the device path, before the same disconnect,
      // ping failure and onMessageFailed hook.
      device.error(device.toPathString(), ex);
      device.setState(BCadrState.disconnected);
      device.pingFail(ex.toString());
      onMessageFailed();
    }
  }

  /**
   * Default implementation checks that the device state is connected.
   */
  protected boolean canExecute()
  {
    // A false result makes run() skip execute(). Subclasses override this to allow other states.
    return device.getState().isConnected();
  }

  /**
   * Cancel one or more reports based on the oadrCancelReport element.
   */
  protected void cancelReport(XElem oadrCancelReport)
  {
    // Without a reportRequestID there is nothing to match, so the element is ignored.
    String rptReqId = text(oadrCancelReport, "reportRequestID", false);
    if (rptReqId == null) return;

    // Only the exact text "false" cancels immediately, and it is also the default when the element
    // is absent. Any other value, such as "true", lets the report send once more through
    // cancelAfterNext.
    String rptToFollow = text(oadrCancelReport, "reportToFollow", "false");

    BOadrVen2b ven = (BOadrVen2b)device;
    BComponent comp = ven.getReports().getRequests();

    // Walks the properties of the requests component and expects each one to be a
    // BCadrReportRequest. Every request whose id matches is cancelled, so duplicate ids are all
    // handled.
    SlotCursor cursor = comp.getProperties();
    while(cursor.next())
    {
      BCadrReportRequest req = (BCadrReportRequest)cursor.get();
      if (req.getRequestId().equals(rptReqId))
      {
        if (rptToFollow.equals("false"))
          req.cancelNow();
        else
          req.cancelAfterNext();
      }
    }
  }

  /**
   * Subclasses implement this execute method to run the
   * message in the work thread.
   */
  protected abstract void execute() throws Exception;

  /**
   * Make an eiResponse with code 200 and the given requestId
   */
  protected static XElem makeEiResponse(String requestId)
  {
    // Fixed success form: code 200 with description OK in the ei namespace, while requestID goes
    // in the payload namespace.
    XElem ret = new XElem(nsEi, "eiResponse");
    ret.addContent(x(nsEi, "responseCode", "200"));
    ret.addContent(x(nsEi, "responseDescription", "OK"));
    ret.addContent(x(nsPyld, "requestID", requestId));
    return ret;
  }

  /**
   * Make an eiResponse with given code, description, and requestId.
   */
  protected static XElem makeEiResponse(String rid, String code, String desc)
  {
    // Same layout as the one-argument form, with a code and description chosen by the caller.
    XElem ret = new XElem(nsEi, "eiResponse");
    ret.addContent(x(nsEi, "responseCode", code));
    ret.addContent(x(nsEi, "responseDescription", desc));
    ret.addContent(x(nsPyld, "requestID", rid));
    return ret;
  }

  /**
   * Make an oadrPayload element.
   */
  protected static XElem makePayload()
  {
    // Declares the namespaces that the builders here use on the root element, so nested elements
    // share these prefixes instead of declaring them again.
    XElem ret = new XElem(nsOadr2b, "oadrPayload");
    ret.defineNs(nsOadr2b);
    ret.defineNs(nsEi);
    ret.defineNs(nsEmix);
    ret.defineNs(nsPyld);
    ret.defineNs(nsPower);
    ret.defineNs(nsScale);
    ret.defineNs(nsXcal);
    ret.defineNs(nsStrm);
    return ret;
  }

  /**
   * Hook for subclasses to override
   */
  protected void onMessageFailed() {}

  /**
   * Process an oadrDistributeEvent element
   */
  protected void processDistributeEvent(XElem dist)
    throws Exception
  {
    // the requestID to use in EventCreatedMessage
    String reqId = text(dist, "requestID", false);

    // if eiResponse element is present, validate its response code
    XElem eiResp = dist.elem("eiResponse");
    // Validation throws MessageException for a 4xx or 5xx code, which stops processing before any
    // event is touched. The requestID inside eiResponse is used only when the outer one is absent.
    if (eiResp != null)
    {
      validateEiResponse(eiResp);
      if (reqId == null) reqId = text(eiResp, "requestID", false);
    }

    // process the events
    ArrayList events = new ArrayList();
    // Starts from the device's set of unfinished events. Each event present in this distribution
    // is removed below, so whatever remains afterwards was left out by the VTN.
    HashSet unfinished = device.unfinishedEvents();
    XElem[] evts = dist.elems("oadrEvent");
    for(int i=0; i<evts.length; ++i)
    {
      XElem evt = elem(evts[i], "eiEvent");

      // eventDescriptor and eventID are both required; a missing one throws MessageException.
      String eventId = text(elem(evt, "eventDescriptor"), "eventID");
      BCadrEvent bevt = device.getEvent(eventId, true);
      // Read before update(evt), so whether the event counts as new depends on its state before
      // this distribution was applied.
      boolean newEvent = bevt.getCreated().isNull();
      bevt.update(evt);
      // oadrResponseRequired sits beside eiEvent; only the literal "never" clears the flag.
      bevt.setResponseRequired(!text(evts[i], "oadrResponseRequired", "always").equals("never"));

      // Only events that need a response are collected for EventCreatedMessage. An event marked
      // "never" is still updated and counted as seen.
      if (bevt.getResponseRequired()) events.add(bevt);
      if (newEvent)
      {
        // A new event is always fired on the device; an alert is sent only when the device's alert
        // option is set.
        if (device.getAlertNewEvents())
          device.sendAlert(bevt);
        device.fireNewEvent(bevt);
      }

      unfinished.remove(bevt);
    }

    // in 2.0a we'll assume just the one VTN
    if (!device.is2b()) 
    {
      // For devices that are not 2.0b, the vtnID in the distribution replaces the stored one
      // whenever it differs.
      String vtnId = text(dist, "vtnID", false);
      if (vtnId != null && !vtnId.equals(device.getVtnId()))
      {
        device.setVtnId(vtnId);
      }
    }                                                                                                                           

    // anything not updated, is cancelled
    if (unfinished.size() > 0)
    {
      // Events that were unfinished but absent from this distribution get the status "cancelled";
      // they stay on the device.
      for(Iterator it=unfinished.iterator();it.hasNext();)
      {
        BCadrEvent bevt = (BCadrEvent)it.next();
        bevt.setEventStatus("cancelled");
      }
    }

    // enqueue the EventCreatedMessage to submit our responses
    if (events.size() > 0)
      device.enqueue(new EventCreatedMessage(device, reqId, events));

    // schedule a device update in 3 seconds
    synchronized(device) { device.scheduleUpdate(System.currentTimeMillis()+3000); }
  }

  /**
   * Process a response XML message.
   */
  protected void processOadrResponse(XElem xml)
    throws Exception
  {
    // get oadrSignedObject
    xml = elem(xml, "oadrSignedObject");

    // process child message responses
    XElem[] children = xml.elems();
    // Each child of oadrSignedObject is handled in turn. An exception from one child ends the
    // loop, so later children are not processed and the final notify is skipped.
    for(int i=0; i<children.length; ++i)
    {
      xml = children[i];
      if (trace()) trace("%s processing response %s", device.toPathString(), xml.name());

      switch(xml.name())
      {
        // Plain acknowledgements only have their eiResponse checked, and a missing eiResponse is
        // accepted.
        case "oadrResponse":
        case "oadrUpdatedReport":
        case "oadrRegisteredReport":
          validateEiResponse(xml.elem("eiResponse"));
          break;

        case "oadrDistributeEvent":
          processDistributeEvent(xml);
          break;

        case "oadrRegisterReport":
          // requestID is required here. The registration is queued rather than run inline, so it
          // runs later from the device queue.
          device.enqueue(new RegisterReportsMessage(device, text(xml, "requestID")));
          break;

        case "oadrCancelPartyRegistration":
          // Cancel-registration and re-registration requests are handed to the device's disconnect
          // and reconnect.
          device.disconnect();
          break;

        case "oadrRequestReregistration":
          device.reconnect();
          break;

        case "oadrCreateReport":
          device.enqueue(new CreateReportMessage(device, xml));
          break;

        case "oadrCancelReport":
          cancelReport(xml);
          break;

        // Unknown elements are printed to standard output along with their XML, and are otherwise
        // ignored.
        default:
          System.out.println("Unhandled VTN message: " + device.toPathString());
          xml.dump();
      }
    }

    // success
    synchronized(this) { notify(); }
  }

  /**
   * Validate an EiResponse sub-element.
   */
  protected void validateEiResponse(XElem x)
  {
    // An absent element or an absent code means there is nothing to check, and no notify happens.
    if (x == null) return;

    String rc = text(x, "responseCode", false);
    if (rc == null) return;

    // Integer division gives the code class: "200" gives 2 and passes, "301" gives 3 and only
    // warns, and "404" or "500" throws MessageException. A non-numeric code throws
    // NumberFormatException, which run() handles as a general failure.
    int rcClass = Integer.parseInt(rc);
    rcClass = rcClass / 100;

    if (rcClass != 2)
    {
      String desc = text(x, "responseDescription", false);
      if (desc == null) desc = "Response Code: " + rc;

      if (rcClass >= 4) throw new MessageException(desc);
      else
        if (warn()) warn(device.toPathString() + " response code " + rc + " (" + desc + ")");
    }

    // Wakes a thread waiting on this message; it is reached only when the code did not throw.
    synchronized(this) { notify(); }
  }

  /**
   * Checked form: a missing child throws MessageException naming that child.
   */
  static XElem elem(XElem parent, String child)
  {
    return elem(parent, child, true);
  }

  static XElem elem(XElem parent, String child, boolean checked)
  {
    // In unchecked mode a null parent yields null, which lets lookups chain through optional
    // elements.
    if (parent == null) { if (!checked) return null; }

    XElem ret = parent.elem(child);
    if (ret == null && checked) throw new MessageException("Missing element: " + child);
    return ret;
  }

  static String text(XElem parent, String child)
  {
    return text(parent, child, true);
  }

  static String text(XElem parent, String child, boolean checked)
  {
    // Returns the child's string content; null can only arise in unchecked mode.
    XElem e = elem(parent, child, checked);
    if (e != null) return e.string();
    return null;
  }

  /**
   * Returns def when the parent or the child is absent, as in the "false" default that
   * cancelReport uses for reportToFollow.
   */
  static String text(XElem parent, String child, String def)
  {
    String res = text(parent, child, false);
    if (res != null) return res;
    return def;
  }

  /**
   * Builds an element with no text.
   */
  static XElem x(XNs ns, String name)
  {
    return x(ns, name, (String)null);
  }

  /**
   * Null text leaves the element empty rather than adding a text node.
   */
  static XElem x(XNs ns, String name, String text)
  {
    XElem ret = new XElem(ns, name);
    if (text != null) ret.addText(text);
    return ret;
  }

  /**
   * A null child yields an empty wrapper element.
   */
  static XElem x(XNs ns, String name, XElem child)
  {
    XElem ret = new XElem(ns, name);
    if (child != null) ret.addContent(child);
    return ret;
  }

  /**
   * Appends the child only when it is non-null and returns the parent, so optional parts such as a
   * scale code can sit inside a builder chain.
   */
  static XElem opt(XElem parent, XElem child)
  {
    if (child != null) parent.addContent(child);
    return parent;
  }

  /////////////////////////////////////////////////////////////////
  // Attributes
  /////////////////////////////////////////////////////////////////

  protected final BCadrDevice device;
  /**
   * Cache for the coalesce key, filled on the first getCoalesceKey call.
   */
  private String key;
}
