package com.ca.adr.report;

import com.ca.adr.message.ReportMessage;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

/**
 * Telemetry status request.
 */
public class BTelemetryStatusRequest
  extends BTelemetryRequest
{

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTelemetryStatusRequest.class);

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
    // This differs from BTelemetryUsageRequest only in the payload builder. A null return leaves
    // this report out of the interval.
    return ReportMessage.makeStatusPayload(this, report, dataSource);
  }

}
