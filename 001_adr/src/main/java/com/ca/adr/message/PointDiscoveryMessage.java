/*
 * Fills a point discovery job with candidate pairs of signal name and signal type, then marks the
 * job successful. Every device gets a wildcard "Simple" entry, and a 2.0b device also gets 23
 * fixed price, dispatch, bid, charge-state and load-control combinations. Because this class
 * overrides run(), the base class connection check, execute() and ping updates are bypassed.
 */
package com.ca.adr.message;

import com.ca.adr.BCadrDevice;
import com.ca.adr.point.BCadrPointDiscoveryJob;
import com.ca.adr.point.BCadrPointDiscoveryResult;
import com.ca.adr.util.BCadrSimpleLevel;

import javax.baja.sys.BFacets;
import javax.baja.units.BUnit;

/**
 * PointDiscoveryMessage generates the standard set
 * of points to find on the VTN.  For now we select
 * all the 2.0a points AND 2.0b points.
 */
public class PointDiscoveryMessage extends OadrMessage
{
  public PointDiscoveryMessage(BCadrDevice device, BCadrPointDiscoveryJob job)
  {
    super(device);
    this.job = job;
  }

  /**
   * Runs without contacting the VTN or checking canExecute, so the job completes even when the
   * device is not connected.
   */
  public void run()
  {
    // Name and type are both "*", and the three-argument make attaches the normal simple-level
    // range as facets.
    job.addResult("Simple", make("*", "*", simpleRange));
    if (device.is2b())
    {
      job.addResult("Elec Price", make(snElecPrice, stPrice));
      job.addResult("Elec Price Relative", make(snElecPrice, stPriceRel));
      job.addResult("Elec Price Multiplier", make(snElecPrice, stPriceMult));

      job.addResult("Energy Price", make(snEnergyPrice, stPrice));
      job.addResult("Energy Price Relative", make(snEnergyPrice, stPriceRel));
      job.addResult("Energy Price Multiplier", make(snEnergyPrice, stPriceMult));

      job.addResult("Demand Charge", make(snDemandCharge, stPrice));
      job.addResult("Demand Charge Relative", make(snDemandCharge, stPriceRel));
      job.addResult("Demand Charge Multiplier", make(snDemandCharge, stPriceMult));

      job.addResult("Load Dispatch Delta", make(snLoadDispatch, stDelta));
      job.addResult("Load Dispatch Level", make(snLoadDispatch, stLevel));
      job.addResult("Load Dispatch Multiplier", make(snLoadDispatch, stMultiplier));
      job.addResult("Load Dispatch Stpt", make(snLoadDispatch, stSetpoint));

      job.addResult("Bid Energy", make(snBidEnergy, stSetpoint));
      job.addResult("Bid Load", make(snBidLoad, stSetpoint));
      job.addResult("Bid Price", make(snBidPrice, stPrice));

      job.addResult("Charge State Delta", make(snChargeState, stDelta));
      job.addResult("Charge State Multiplier", make(snChargeState, stMultiplier));
      job.addResult("Charge State Stpt", make(snChargeState, stSetpoint));

      job.addResult("Load Ctrl Capacity", make(snLoadCtrl, stLdCtrlCapacity));
      job.addResult("Load Ctrl Level Offset", make(snLoadCtrl, stLdCtrlLevelOff));
      job.addResult("Load Ctrl Pct Offset", make(snLoadCtrl, stLdCtrlPctOff));
      job.addResult("Load Ctrl Stpt", make(snLoadCtrl, stLdCtrlSetpoint));
    }
    job.success();
  }

  /**
   * Urgent, unlike the base class default of false.
   */
  public boolean isUrgent() { return true; }

  protected void execute() {}

  /**
   * Price, relative price and price multiplier types get dollar units; other types keep the
   * result's default facets.
   */
  private BCadrPointDiscoveryResult make(String name, String type)
  {
    BCadrPointDiscoveryResult ret = new BCadrPointDiscoveryResult();
    ret.setSignalName(name);
    ret.setSignalType(type);
    if (type.equals(stPrice) || type.equals(stPriceRel) || type.equals(stPriceMult))
      ret.setFacets(dollar);
    return ret;
  }

  /**
   * Replaces whatever facets make(name, type) chose, so an explicit facet wins over the dollar
   * default.
   */
  private BCadrPointDiscoveryResult make(String name, String type, BFacets f)
  {
    BCadrPointDiscoveryResult ret = make(name, type);
    ret.setFacets(f);
    return ret;
  }

  /**
   * Shared facet instances for the price points and the simple-level range.
   */
  static final BFacets dollar = BFacets.make("units", BUnit.getUnit("dollar"));
  static final BFacets simpleRange = BFacets.make("range", BCadrSimpleLevel.normal.getRange());

  private final BCadrPointDiscoveryJob job;
}
