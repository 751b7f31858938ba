/*
 * Point device extension for CADR devices: it ties the device, point folder and proxy extension
 * types together and runs point discovery through a hidden action.
 */
package com.ca.adr.point;

import com.ca.adr.BCadrDevice;

import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCadrPointDeviceExt extends BPointDeviceExt
{
  public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);
  public BOrd submitDiscoveryJob() { return (BOrd)invoke(submitDiscoveryJob, null, null); }

  public Type getType() {return TYPE;}
  public static final Type TYPE = Sys.loadType(BCadrPointDeviceExt.class);

  /**
   * Each call starts a new discovery job for the owning device and returns the ord of the
   * submitted job.
   */
  public BOrd doSubmitDiscoveryJob(Context cx) 
  { 
    return new BCadrPointDiscoveryJob(getCadrDevice()).submit(cx);
  }
  
  public Type getDeviceType() { return BCadrDevice.TYPE; }
  public BCadrDevice  getCadrDevice() { return (BCadrDevice)getDevice(); }
  public Type getPointFolderType() { return BCadrPointFolder.TYPE; }
  public Type getProxyExtType()    { return BCadrProxyExt.TYPE;}
}
