package com.ca.adr.report;

import javax.baja.history.BIHistory;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Direct read history report.
 */
public class BHistoryUsageReport
  extends BCadrReport
{

  @Override
  public BOrd getSource()              { return (BOrd)get(source); }
  @Override
  public void setSource(BOrd v)        { set(source, v, null); }
  /**
   * This redeclares source with a default in the station history space, and the accessors above
   * read this field.
   */
  public static final Property source =         newProperty(0, BOrd.make("station:|history:^"), null);
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryUsageReport.class);

//////////////////////////////////////////////////////////////////
// Accessors
//////////////////////////////////////////////////////////////////

  /**
   * The maximum period the report is valid.
   */
  public BRelTime getMaxReportDuration() { return this.maxDur; }

  /**
   * The largest period data can be sampled in the report. <p>
   * Not supported for this type of report.
   */
  public BRelTime getMaxSamplePeriod()
  {
    // Callers must check hasSamplingRate, which is false here, before using the sampling getters,
    // because they throw.
    throw new IllegalStateException("Sampling not supported.");
  }

  /**
   * The metadata id for this object.
   */
  public String getMetaDataID() { return rptHisUseMeta; }

  /**
   * The smallest period data can be sampled in the report. <p>
   * Not supported for this type of report.
   */
  public BRelTime getMinSamplePeriod()
  {
    throw new IllegalStateException("Sampling not supported.");
  }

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
  public String getSpecifierID() { return rptHisUseSpec; }
  /**
   * This throws like the other sampling getters.
   */
  public boolean getSampleOnChange() { throw new IllegalStateException("Sampling not supported."); }
  public boolean hasSamplingRate() { return false; }

//////////////////////////////////////////////////////////////////
// Override Hooks
//////////////////////////////////////////////////////////////////

  /**
   * Verify the source object is a history.
   */
  protected boolean validateSource(BObject source)
  {
    // Any source that is not a history, including null after a failed lookup, faults the report.
    // Returning false makes resolveSource drop the result.
    if (source instanceof BIHistory) return true;
    configFailure("Source not a history.");
    return false;
  }

  /**
   * 3,600,000 ms (one hour) × 24 × 90 = 7,776,000,000 ms, which is 90 days. The long literals keep
   * the product from overflowing int.
   */
  private static final BRelTime maxDur = BRelTime.make(3600000 * 24L * 90L);
}
