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
   * Overrides run() entirely: no canExecute gate, no ping update, and execute is never called. The
   * job always succeeds.
   */
  public void run()
  {
    // Wildcard name and type, with the simple-level range as facets. Offered for both 2.0a and
    // 2.0b.
    job.addResult("Simple", make("*", "*", simpleRange));
    if (device.is2b())
    {
      job.addResult("Elec Price", make("ELECTRICITY_PRICE", "price"));
      job.addResult("Elec Price Relative", make("ELECTRICITY_PRICE", "priceRelative"));
      job.addResult("Elec Price Multiplier", make("ELECTRICITY_PRICE", "priceMultiplier"));

      job.addResult("Energy Price", make("ENERGY_PRICE", "price"));
      job.addResult("Energy Price Relative", make("ENERGY_PRICE", "priceRelative"));
      job.addResult("Energy Price Multiplier", make("ENERGY_PRICE", "priceMultiplier"));

      job.addResult("Demand Charge", make("DEMAND_CHARGE", "price"));
      job.addResult("Demand Charge Relative", make("DEMAND_CHARGE", "priceRelative"));
      job.addResult("Demand Charge Multiplier", make("DEMAND_CHARGE", "priceMultiplier"));

      job.addResult("Load Dispatch Delta", make("LOAD_DISPATCH", "delta"));
      job.addResult("Load Dispatch Level", make("LOAD_DISPATCH", "level"));
      job.addResult("Load Dispatch Multiplier", make("LOAD_DISPATCH", "multiplier"));
      job.addResult("Load Dispatch Stpt", make("LOAD_DISPATCH", "setpoint"));

      job.addResult("Bid Energy", make("BID_ENERGY", "setpoint"));
      job.addResult("Bid Load", make("BID_LOAD", "setpoint"));
      job.addResult("Bid Price", make("BID_PRICE", "price"));

      job.addResult("Charge State Delta", make("CHARGE_STATE", "delta"));
      job.addResult("Charge State Multiplier", make("CHARGE_STATE", "multiplier"));
      job.addResult("Charge State Stpt", make("CHARGE_STATE", "setpoint"));

      job.addResult("Load Ctrl Capacity", make("LOAD_CONTROL", "x-loadControlCapacity"));
      job.addResult("Load Ctrl Level Offset", make("LOAD_CONTROL", "x-loadControlLevelOffset"));
      job.addResult("Load Ctrl Pct Offset", make("LOAD_CONTROL", "x-loadControlPercentOffset"));
      job.addResult("Load Ctrl Stpt", make("LOAD_CONTROL", "x-loadControlSetpoint"));
    }
    job.success();
  }

  /**
   * Discovery is marked urgent, unlike the base default.
   */
  public boolean isUrgent() { return true; }

  protected void execute() {}

  private BCadrPointDiscoveryResult make(String name, String type)
  {
    BCadrPointDiscoveryResult ret = new BCadrPointDiscoveryResult();
    ret.setSignalName(name);
    ret.setSignalType(type);
    // The three price types get dollar units. Every other type is left without facets here.
    if (type.equals("price") || type.equals("priceRelative") || type.equals("priceMultiplier"))
      ret.setFacets(dollar);
    return ret;
  }

  private BCadrPointDiscoveryResult make(String name, String type, BFacets f)
  {
    BCadrPointDiscoveryResult ret = make(name, type);
    // Replaces any facets set by make(name, type).
    ret.setFacets(f);
    return ret;
  }

  static final BFacets dollar = BFacets.make("units", BUnit.getUnit("dollar"));
  static final BFacets simpleRange = BFacets.make("range", BCadrSimpleLevel.normal.getRange());

  private final BCadrPointDiscoveryJob job;
}
