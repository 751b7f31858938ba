package com.ca.adr.util;

/**
 * A runnable work item with an urgency flag and a coalesce key.
 */
public interface Message
  extends Runnable
{
  /**
   * Work item that can be run and also carries an urgency flag and a coalesce key.
   */
  public boolean isUrgent();
  public String getCoalesceKey();
}
