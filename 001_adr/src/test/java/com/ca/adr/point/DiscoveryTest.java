/*
 * Checks point discovery. A device's points or a folder submits a discovery job. The helper waits
 * for that run to fail, calls doDiscover on this thread, waits for success and returns the results
 * component. Results are named by escaped signal names and carry the signal name, type and facets
 * that a proxy point would use. A 2.0a device offers only the simple signal, while a folder under
 * a 2.0b device offers its full signal list.
 */
package com.ca.adr.point;

import static org.junit.jupiter.api.Assertions.*;

import com.ca.adr.BOadrVen2a;
import com.ca.adr.BOadrVen2b;
import com.ca.adr.TestStation;
import com.ca.adr.util.BCadrSimpleLevel;

import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.units.BUnit;

import org.junit.jupiter.api.Test;

/** Job 9: point discovery. */
class DiscoveryTest
{
  /** The gate fails the submitted job's discover; it runs as the pool would have and hands results. */
  static BComponent discover(BOrd ord)
  {
    // The submitted job's ord resolves to the job component itself.
    BCadrPointDiscoveryJob job = (BCadrPointDiscoveryJob)ord.get();
    // Waiting for failed first means the success seen next can only come from this doDiscover
    // call.
    TestStation.await(() -> job.getJobState() == BJobState.failed);
    job.doDiscover();
    TestStation.await(() -> job.getJobState() == BJobState.success);
    return job.getResults();
  }

  static BCadrPointDiscoveryResult result(BComponent results, String name)
  {
    // Result names are slot-path escaped, so spaces are looked up as $20.
    return (BCadrPointDiscoveryResult)results.get(name);
  }

  @Test
  void deviceExtOffersSimpleFor2a() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2a()))
    {
      BOrd ord = s.device.getPoints().submitDiscoveryJob();
      BComponent results = discover(ord);
      // A 2.0a device offers one result, Simple, with * for both name and type and the range of
      // the simple level enum.
      assertEquals(1, results.getChildren(BCadrPointDiscoveryResult.class).length);
      BCadrPointDiscoveryResult simple = result(results, "Simple");
      assertEquals("*", simple.getSignalName());
      assertEquals("*", simple.getSignalType());
      assertEquals(BCadrSimpleLevel.normal.getRange(), simple.getFacets().get("range"));
      // Read again, the job shows no result children, so callers keep the component discover
      // returned.
      BCadrPointDiscoveryJob job = (BCadrPointDiscoveryJob)ord.get();
      assertEquals(0, job.getResults().getChildren(BCadrPointDiscoveryResult.class).length);
    }
  }

  @Test
  void folderOffersThe2bSignalListWithDollarsOnPrices() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      // A point folder under the device runs discovery too and gets the 2.0b list of 24 signals.
      BCadrPointFolder folder = new BCadrPointFolder();
      s.device.getPoints().add("f", folder);
      BComponent results = discover(folder.submitDiscoveryJob());
      assertEquals(24, results.getChildren(BCadrPointDiscoveryResult.class).length);
      assertNotNull(result(results, "Simple").getFacets().get("range"));
      BFacets dollar = BFacets.make("units", BUnit.getUnit("dollar"));
      // Each price-like signal carries dollar units as its only facet.
      for (String n : new String[] { "Elec$20Price", "Energy$20Price$20Relative", "Demand$20Charge$20Multiplier", "Bid$20Price" })
        assertEquals(dollar, result(results, n).getFacets(), n);
      BCadrPointDiscoveryResult ld = result(results, "Load$20Ctrl$20Pct$20Offset");
      assertEquals("LOAD_CONTROL", ld.getSignalName());
      assertEquals("x-loadControlPercentOffset", ld.getSignalType());
      // Signals with no natural unit get empty facets.
      assertEquals(BFacets.NULL, ld.getFacets());
    }
  }

  @Test
  void jobWithoutDeviceFails()
  {
    // A job that sits under no device fails when it discovers.
    BCadrPointDiscoveryJob job = new BCadrPointDiscoveryJob();
    job.doDiscover();
    assertEquals(BJobState.failed, job.getJobState());
  }
}
