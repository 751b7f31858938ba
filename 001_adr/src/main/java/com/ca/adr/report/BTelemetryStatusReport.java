/*
 * Telemetry report of resource status. By default it points at the station root, reports no units,
 * has a sampling rate and never samples on change. It also carries a load control state that
 * defaults to oadrSetPoint.
 */
package com.ca.adr.report;

import javax.baja.naming.BOrd;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Telemetry status report.
 */
public class BTelemetryStatusReport
    extends BCadrReport
{

  @Override
  public BOrd getSource()              { return (BOrd)get(source); }
  @Override
  public void setSource(BOrd v)        { set(source, v, null); }
  /**
   * The overridden accessors use this property instead of the inherited one, and its default ord
   * resolves to the station root component, so the report resolves without configuration.
   */
  public static final Property source =         newProperty(0, BOrd.make("station:|slot:/"), null);

  public BCadrLoadControlState getLoadControlState()              { return (BCadrLoadControlState)get(loadControlState); }
  public void setLoadControlState(BCadrLoadControlState v)        { set(loadControlState, v, null); }
  /**
   * The default is oadrSetPoint, not the enum's DEFAULT of oadrCapacity.
   */
  public static final Property loadControlState =         newProperty(0, BCadrLoadControlState.oadrSetPoint, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTelemetryStatusReport.class);

//////////////////////////////////////////////////////////////////
// Accessors
//////////////////////////////////////////////////////////////////

  /**
   * The metadata id for this object.
   */
  public String getMetaDataID() { return rptTlmStsMeta; }

  /**
   * The report type for this object.
   */
  public String getReportType() { return "x-resourceStatus"; }

  /**
   * The reading type for this object.
   */
  public String getReadingType() { return "x-notApplicable"; }

  /**
   * The specifier id for this object.
   */
  public String getSpecifierID() { return rptTlmStsSpec; }
  public boolean getSampleOnChange() { return false; }
  public boolean hasSamplingRate() { return true; }
  /**
   * Overrides the base default of true, since this report carries no units.
   */
  public boolean hasUnits() { return false; }
}
