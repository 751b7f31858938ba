package com.ca.adr.report;

import javax.baja.naming.BOrd;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Telemetry usage report.
 */
public class BTelemetryUsageReport
  extends BCadrReport
{

  @Override
  public BOrd getSource()              { return (BOrd)get(source); }
  @Override
  public void setSource(BOrd v)        { set(source, v, null); }
  /**
   * The default source is the station root component.
   */
  public static final Property source =         newProperty(0, BOrd.make("station:|slot:/"), null);
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTelemetryUsageReport.class);

//////////////////////////////////////////////////////////////////
// Accessors
//////////////////////////////////////////////////////////////////

  /**
   * The metadata id for this object.
   */
  public String getMetaDataID() { return rptTlmUseMeta; }

  /**
   * The report type for this object.
   */
  public String getReportType() { return "usage"; }

  /**
   * The reading type for this object.
   */
  public String getReadingType() { return "Direct Read"; }

  /**
   * The specifier id for this object.
   */
  public String getSpecifierID() { return rptTlmUseSpec; }
  /**
   * Usage is sampled at the request's buffer rate rather than on change, and keeps the base
   * class's units.
   */
  public boolean getSampleOnChange() { return false; }
  public boolean hasSamplingRate() { return true; }
}
