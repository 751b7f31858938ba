/*
 * Point folder for CADR devices that can start point discovery itself through a hidden action.
 */
package com.ca.adr.point;

import com.ca.adr.BCadrDevice;

import javax.baja.driver.point.BPointFolder;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BCadrPointFolder is similar to a PointFolder but we list signals
 * that the CADR VEN exposes.
 */
public class BCadrPointFolder
  extends BPointFolder
{
  public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);
  public BOrd submitDiscoveryJob() { return (BOrd)invoke(submitDiscoveryJob, null, null); }

  public Type getType() {return TYPE;}
  public static final Type TYPE = Sys.loadType(BCadrPointFolder.class);

  /**
   * Starts a new discovery job for the folder's device and returns the submitted job's ord.
   * getCadrDevice casts, so the folder must sit under a BCadrDevice.
   */
  public BOrd doSubmitDiscoveryJob(Context cx) 
  { 
    return new BCadrPointDiscoveryJob(getCadrDevice()).submit(cx); 
  }

  public BCadrDevice getCadrDevice() { return (BCadrDevice)getDevice(); }
}
