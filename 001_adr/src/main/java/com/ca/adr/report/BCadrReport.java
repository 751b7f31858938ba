/*
 * Base component for one configured report, holding a source ord, a program, a resource target and
 * facets. The source is resolved lazily into a cached object, and the result shows in the
 * read-only transient status and fault cause. updateState runs at steady state, on refresh, and
 * when source or facets change while running; a source change or refresh first clears the cache so
 * the ord is resolved again. Subclasses supply the report's identifiers and sampling flags and may
 * narrow the accepted sources through validateSource.
 */
package com.ca.adr.report;

import com.ca.adr.BCadrObject;
import com.ca.adr.BOadrVen2b;
import com.ca.adr.CadrConstants;
import com.ca.adr.util.BCadrEventTargets;

import javax.baja.history.BIHistory;
import javax.baja.naming.BOrd;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This is the base class used to describe the setting of an individual report.
 * All type of report subclass from this: Telemetry, History, etc...
 */
public abstract class BCadrReport
    extends BCadrObject
    implements BIStatus, CadrConstants
{

  public BStatus getStatus()              { return (BStatus)get(status); }
  public void setStatus(BStatus v)        { set(status, v, null); }
  /**
   * Status is transient and read-only because updateState recomputes it instead of it being saved
   * or edited.
   */
  public static final Property status =   newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);

  public String getFaultCause()              { return getString(faultCause); }
  public void setFaultCause(String v)        { setString(faultCause, v, null); }
  public static final Property faultCause =         newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public BOrd getSource()              { return (BOrd)get(source); }
  public void setSource(BOrd v)        { set(source, v, null); }
  public static final Property source =         newProperty(0, BOrd.NULL, null);

  public String getProgram()              { return getString(program); }
  public void setProgram(String v)        { setString(program, v, null); }
  public static final Property program =         newProperty(0, "", null);

  public BCadrEventTargets getResource()              { return (BCadrEventTargets)get(resource); }
  public void setResource(BCadrEventTargets v)        { set(resource, v, null); }
  public static final Property resource =         newProperty(0, BCadrEventTargets.NULL, null);

  public BFacets getFacets()              { return (BFacets)get(facets); }
  public void setFacets(BFacets v)        { set(facets, v, null); }
  public static final Property facets =         newProperty(0, BFacets.NULL, null);

  public void refresh() { invoke(refresh, null, null); }
  public static final Action refresh =         newAction(0, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCadrReport.class);


  /**
   * Each concrete report returns its identifiers and sampling capabilities through these methods.
   */
  public abstract String getMetaDataID();
  public abstract String getReportType();
  public abstract String getReadingType();
  public abstract String getSpecifierID();
  public abstract boolean getSampleOnChange();
  public abstract boolean hasSamplingRate();

  /**
   * Defaults to true; a report that carries no units overrides it.
   */
  public boolean hasUnits() { return true; }

//////////////////////////////////////////////////////////////////
// BComponent
//////////////////////////////////////////////////////////////////

  public void atSteadyState() throws Exception
  {
    updateState();
    super.atSteadyState();
  }
  public void changed(Property property, Context context) {
    // Changes made before the component is running are ignored, and atSteadyState performs the
    // first update.
    if (isRunning()) {
      if (property.equals(source)) {
        // Clearing the cache is required here, otherwise resolveSource would keep returning the
        // object from the old ord.
        resolvedSource = null;
        updateState();
      } else if (property.equals(facets)) {
        updateState();
      }
    }
    super.changed(property, context);
  }

  public void doRefresh() {
   resolvedSource = null;
   updateState();
  }

//////////////////////////////////////////////////////////////////
// Operations
//////////////////////////////////////////////////////////////////

 public BOadrVen2b getVen() { return ((BCadrReports)getParent()).getVen(); }

 /**
  * Each setter runs only when its value differs, so repeated checks with the same result do not
  * fire property changes.
  */
 public void configFailure(String msg)
  {
    if (!getStatus().isFault())  setStatus(BStatus.fault);
    if (!getFaultCause().equals(msg)) setFaultCause(msg);
  }

  public void configSuccess()
  {
    if (!getStatus().isOk()) setStatus(BStatus.ok);
    if (!getFaultCause().equals("")) setFaultCause("");
  }

  public BIcon getIcon() { return icnRpt; }

//////////////////////////////////////////////////////////////////
// Operations
//////////////////////////////////////////////////////////////////

  public BFacets getReportFacets()
  {
    // The configured facets are the fallback and the second argument of BFacets.make, so any
    // facets found on the source are combined with them; if nothing resolves, they are returned
    // unchanged.
    BFacets ret = getFacets();
    BObject o = resolveSource();
    if (o == null) return ret;

    // try to get facets
    BFacets tmp;
    // Sources are tried in this order: the history config "valueFacets", the numeric facets, then
    // a "facets" property or the parent slot facets. The first non-null, non-NULL set wins.
    if (o instanceof BIHistory)
    {
      BIHistory h = (BIHistory)o;
      tmp = (BFacets)h.getConfig().get("valueFacets");
      if (tmp != null && !tmp.isNull()) return BFacets.make(tmp, ret);
    }

    if (o instanceof BINumeric)
    {
      tmp = ((BINumeric)o).getNumericFacets();
      if (tmp != null && !tmp.isNull()) return BFacets.make(tmp, ret);
    }

    if (o.isComplex())
    {
      BComplex c = o.asComplex();
      tmp = (BFacets)c.get("facets");
      if (tmp == null)
      {
        // A complex with no facets property of its own falls back to the facets of the slot it
        // occupies in its parent.
        Property p = c.getPropertyInParent();
        BComplex pa = c.getParent();
        if (p != null) tmp = pa.getSlotFacets(p);
      }
      if (tmp != null && !tmp.isNull()) return BFacets.make(tmp, ret);
    }

    return ret;
  }

  /**
   * Resolve the source ord or return null and set the fault cause.
   */
  public BObject resolveSource()
  {
    // The cached object is returned without checking the ord again, so the same object is used
    // until a source change or a refresh clears the cache.
    if (resolvedSource != null) return resolvedSource;
    try
    {
      resolvedSource = getSource().get(this);
    }
    catch (Exception x)
    {
      // When the lookup fails, resolvedSource stays null, and null is returned after validation.
      configFailure("Invalid source ord");
    }

    // A rejected source is not cached, so each later call resolves the ord again and lets
    // validateSource set its fault cause again.
    if (!validateSource(resolvedSource))
    {
      resolvedSource = null;
    }

    return resolvedSource;
  }

  public void started() throws Exception
  {
    // If a slot named marketContext exists, its value is copied into program and the slot is
    // removed before super.started runs.
    Property p = getProperty("marketContext");
    if (p != null) 
    {
      set("program", get(p));
      remove(p);
    }
    
    super.started();
    // Components started after the station reached steady state still get one atSteadyState call,
    // so updateState runs for them.
    if (Sys.atSteadyState()) atSteadyState();
  }

  /**
   * The maximum period the report is valid.
   */
  public BRelTime getMaxReportDuration() { return this.maxRptDuration; }

  /**
   * The largest period data can be sampled in the report.
   */
  public BRelTime getMaxSamplePeriod() { return this.maxSamplePeriod; }

  /**
   * The smallest period data can be sampled in the report.
   */
  public BRelTime getMinSamplePeriod() { return this.minSamplePeriod; }

  /**
   * Subclass hook to verify the report source object.
   */
  protected boolean validateSource(BObject source) { return true; }

  /**
   * Update this reports configuration state from the source ord.
   */
  protected void updateState()
  {
    // Only success is set here; faults come from configFailure calls inside resolveSource or
    // validateSource.
    if (resolveSource() == null) return;

    configSuccess();
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static final BRelTime minSamplePeriod = BRelTime.makeSeconds(15);
  /**
   * These limits are a 15 second minimum sample, a one hour maximum sample and a one day report
   * duration. They are shared by every report unless a subclass overrides the getters.
   */
  private static final BRelTime maxSamplePeriod = BRelTime.HOUR;
  private static final BRelTime maxRptDuration = BRelTime.DAY;

  /**
   * Holds the cache that resolveSource fills, and that a source change or doRefresh resets to
   * null.
   */
  private BObject resolvedSource;
}
