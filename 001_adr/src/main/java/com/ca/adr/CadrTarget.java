package com.ca.adr;

import com.ca.adr.event.BCadrSignal;
import com.ca.adr.util.BCadrEventTargets;
import com.ca.adr.util.BCadrSignalTargets;

/**
 * Implemented by entities that receive OpenADR signals: the accepts methods tell whether targets,
 * market context or a signal apply, and cadrUpdate pushes the signal.
 */
public interface CadrTarget
{

  /**
   * Does this entity accept the specified CadrEventTargets?
   */
  public boolean accepts(BCadrEventTargets targets);

  /**
   * Does this entity accept the specified CadrSignalTargets?
   */
  public boolean accepts(BCadrSignalTargets targets);

  /**
   * Does this entity accept the specified market context?
   */
  public boolean acceptsMarketContext(String market);

  /**
   * Does this entity accept the specified signal name and value?
   */
  public boolean acceptsSignal(String signalName, String value);

  /**
   * Called to push a signal update out to a listening object
   */
  public void cadrUpdate(BCadrSignal signal);

}
