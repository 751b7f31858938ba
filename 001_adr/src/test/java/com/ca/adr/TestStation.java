package com.ca.adr;

import java.util.function.BooleanSupplier;

import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BStation;

import vtn.Vtn;

/**
 * A started stand-in station holding an alarm service, a network and one VEN pointed at a VTN
 * stand-in on a free loopback port. The licence gate stays in force, so tests call the action
 * bodies or run the messages themselves.
 */
public class TestStation implements AutoCloseable
{
  public final BStation station = new BStation();
  public final BAlarmService alarms = new BAlarmService();
  public final BCadrNetwork network = new BCadrNetwork();
  public final Vtn vtn;
  public final BCadrDevice device;

  /** vtnArgs go to the VTN stand-in, e.g. "--events", file. */
  public TestStation(BCadrDevice device, String... vtnArgs) throws Exception
  {
    this.device = device;
    vtn = Vtn.start(vtnArgs);
    device.setVtnAddress("http://127.0.0.1:" + vtn.getPort());
    station.add("AlarmService", alarms);
    station.add("Adr", network);
    network.add("Ven", device);
    station.start();
  }

  /** Waits up to ten seconds for the condition, then fails. */
  public static void await(BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      try { Thread.sleep(20); } catch (InterruptedException x) { throw new AssertionError(x); }
    }
  }

  @Override
  public void close()
  {
    station.stop();
    vtn.stop();
  }
}
