/*
 * Device type that adds nothing to BCadrDevice beyond registering its own Niagara type.
 */
package com.ca.adr;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BOadrVen2a
  extends BCadrDevice
{

  /**
   * Get the slot sheet type.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOadrVen2a.class);

}
