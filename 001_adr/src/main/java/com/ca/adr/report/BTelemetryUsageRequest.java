package com.ca.adr.report;

import com.ca.adr.message.ReportMessage;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

/**
 * Telemetry usage request.
 */
public class BTelemetryUsageRequest
  extends BTelemetryRequest
{

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTelemetryUsageRequest.class);

//////////////////////////////////////////////////////////////////
// Operations
//////////////////////////////////////////////////////////////////

  /**
   * Build the interval payload for the data buffered interval XElem for
   * the data point passed in.  This method is called from doUpdateBuffer()
   * with the current value of the data point.
   */
  @Override
  protected XElem encodeIntervalPayload(BCadrReport report, BComponent dataSource)
  {
    // This differs from BTelemetryStatusRequest only in the payload builder. A null return leaves
    // this report out of the interval.
    return ReportMessage.makeUsagePayload(this, report, dataSource);
  }

}
