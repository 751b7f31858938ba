/*
 * Marks the device disconnected. run is overridden to do the work itself, and execute is left
 * empty.
 */
package com.ca.adr.message;

import com.ca.adr.BCadrDevice;
import com.ca.adr.util.BCadrState;

/**
 * DeviceDisconnectMessage
 */
public class DeviceDisconnectMessage
  extends OadrMessage
{
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public DeviceDisconnectMessage(BCadrDevice device)
  {
    super(device);
  }

  @Override
  public void run()
  {
    // The early return makes a repeated disconnect a no-op. Otherwise polling is cancelled, the
    // disconnect is traced, the state is set and health is marked down.
    if (device.getState().isDisconnected())
    {
      return;
    }
    device.cancelPoll();
    device.trace(device.toPathString() + " disconnect");
    device.setState(BCadrState.disconnected);
    device.getHealth().setDown(true);
  }

  @Override
  public boolean isUrgent()
  {
    return true;
  }

////////////////////////////////////////////////////////////////
// Execute
////////////////////////////////////////////////////////////////

  @Override
  protected void execute()
  {
  }
}
