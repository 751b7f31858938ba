/*
 * Discovery job that, when run, enqueues a point discovery message on its device and passes itself
 * along with that message.
 */
package com.ca.adr.point;

import com.ca.adr.BCadrDevice;
import com.ca.adr.message.PointDiscoveryMessage;
import com.ca.adr.util.BCadrDiscoveryJob;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCadrPointDiscoveryJob extends BCadrDiscoveryJob
{
  public Type getType() {return TYPE;}
  public static final Type TYPE = Sys.loadType(BCadrPointDiscoveryJob.class);

  public BCadrPointDiscoveryJob(){}     

  public BCadrPointDiscoveryJob(BCadrDevice device)
  {
    super(device.getCadrNetwork());
    this.device = device;
  }

  /**
   * Any throwable marks the job failed, including one from a job built with the no-argument
   * constructor, whose device is null.
   */
  public void doDiscover()
  {
    try
    {
      progress(5);
      device.enqueue(new PointDiscoveryMessage(device, this));
    }
    catch (Throwable t)
    {
      failed(t);
    }
  }
  
  private BCadrDevice device;
  private BComponent container;
}
