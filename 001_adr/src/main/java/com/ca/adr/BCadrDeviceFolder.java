package com.ca.adr;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BCadrDeviceFolder is an OpenADR device folder
 */
public class BCadrDeviceFolder extends BDeviceFolder
{

  /**
   * Returns the slot sheet for this object.
   */
  public Type getType() { return TYPE; }
  /**
   * BCadrNetwork.getDeviceFolderType returns this type, so folders created under the network use
   * it.
   */
  public final static Type TYPE = Sys.loadType(BCadrDeviceFolder.class);

}
