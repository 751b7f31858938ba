package com.ca.adr;

import com.ca.adr.message.RegisterReportsMessage;
import com.ca.adr.report.BCadrReportRequest;
import com.ca.adr.report.BCadrReports;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * OpenADR 2.0b VEN device: it adds polling, VTN and registration ids, reports and their actions on
 * top of 2.0a.
 */
public class BOadrVen2b
  extends BOadrVen2a
{


////////////////////////////////////////////////////////////
//  pollFrequency
////////////////////////////////////////////////////////////

  /**
   *  pollFrequency
   */
  public final static Property pollFrequency = newProperty(Flags.READONLY,
    BRelTime.MINUTE, null);

  /**
   * Get the pollFrequency property.
   * @see com.ca.adr.BOadrVen2b#pollFrequency
   */
  public BRelTime getPollFrequency() { return (BRelTime) get(pollFrequency); }

  /**
   * Set the pollFrequency property.
   * @see com.ca.adr.BOadrVen2b#pollFrequency
   */
  public void setPollFrequency(BRelTime v) { set(pollFrequency,v,null); }


////////////////////////////////////////////////////////////
//  vtnId
////////////////////////////////////////////////////////////

  /**
   *  vtnId
   */
  public final static Property vtnId = newProperty(Flags.READONLY, "", null);

  /**
   * Get the vtnId property.
   * @see com.ca.adr.BOadrVen2b#vtnId
   */
  public String getVtnId() { return getString(vtnId); }

  /**
   * Set the vtnId property.
   * @see com.ca.adr.BOadrVen2b#vtnId
   */
  public void setVtnId(String v) { setString(vtnId,v,null); }


////////////////////////////////////////////////////////////
//  registrationId
////////////////////////////////////////////////////////////

  /**
   *  registrationId
   */
  public final static Property registrationId = newProperty(Flags.READONLY, "", null);

  /**
   * Get the registrationId property.
   * @see com.ca.adr.BOadrVen2b#registrationId
   */
  public String getRegistrationId() { return getString(registrationId); }

  /**
   * Set the registrationId property.
   * @see com.ca.adr.BOadrVen2b#registrationId
   */
  public void setRegistrationId(String v) { setString(registrationId,v,null); }


////////////////////////////////////////////////////////////
//  reports
////////////////////////////////////////////////////////////

  /**
   *  reports
   */
  public final static Property reports = newProperty(0, new BCadrReports(), null);

  /**
   * Get the reports property.
   * @see com.ca.adr.BOadrVen2b#reports
   */
  public BCadrReports getReports() { return (BCadrReports) get(reports); }

  /**
   * Set the reports property.
   * @see com.ca.adr.BOadrVen2b#reports
   */
  public void setReports(BCadrReports v) { set(reports,v,null); }


//------------------------------------------------------------------------
// Actions
//------------------------------------------------------------------------

  /**
   * Reconnect
   */
  public final static Action reconnect = newAction(0, null);

  /**
   * Reconnect the device
   */
  public void reconnect() { invoke(reconnect, null, null); }

  /**
   * Register Reports
   */
  public final static Action registerReports = newAction(0, null);

  /**
   * Register the reports of the device
   */
  public void registerReports() { invoke(registerReports, null, null); }

  /**
   * Cancel report requests
   */
  public final static Action cancelReportRequests = newAction(Flags.ASYNC, null);

  /**
   * Cancel all the report requests
   */
  public void cancelReportRequests() { invoke(cancelReportRequests, null, null); }


//------------------------------------------------------------------------
// Static
//------------------------------------------------------------------------

  /**
   * Get the slot sheet type.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOadrVen2b.class);


//------------------------------------------------------------------------
// Public Methods
//------------------------------------------------------------------------

  public void cancelReports()
  {
    // Every report request under the requests component is cancelled at once; children of other
    // types are skipped.
    BComponent p = getReports().getRequests();
    BCadrReportRequest[] requests = (BCadrReportRequest[]) p.getChildren(BCadrReportRequest.class);
    for(int i=0; i<requests.length; ++i) requests[i].cancelNow();
  }

  public void doCancelReportRequests()
  {
    cancelReports();
  }

  public void doRegisterReports()
  {
    // Registration is queued on the device pool and sent later, not inside the action call.
    enqueue(new RegisterReportsMessage(this, null));
  }

  /**
   * Marks this device as speaking OpenADR 2.0b.
   */
  public boolean is2b() { return true; }



}
