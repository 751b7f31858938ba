package com.ca.adr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.adr.util.BCadrState;

import java.util.ArrayList;
import java.util.List;

import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 1: network start. */
class BCadrNetworkTest
{
  BStation station = new BStation();

  @AfterEach
  void stop() { station.stop(); }

  BCadrNetwork start()
  {
    station.add("AlarmService", new BAlarmService());
    BCadrNetwork net = new BCadrNetwork();
    station.add("Adr", net);
    station.start();
    return net;
  }

  @Test
  void startSetsVersionProductCodeStateAndLicenceGateRefuses()
  {
    BCadrNetwork net = start();
    assertEquals("1.0.0", net.getVersion());
    String expected = ("comfortAdr:" + Sys.getHostId() + ":1").toUpperCase().replace('O', '0');
    assertEquals(expected, net.getProductCode());
    assertEquals(BCadrState.disconnected, net.getState());
    assertTrue(net.getHealth().isDown());
    assertTrue(net.isFatalFault());
    assertEquals("Cannot initialize threads, try rebooting", net.getFaultCause());
    assertSame(net, BCadrNetwork.getInstance());
  }

  @Test
  void secondNetworkIsRefusedNamingTheFirst()
  {
    BCadrNetwork first = start();
    List<String> faults = new ArrayList<>();
    station.add("Adr2", new BCadrNetwork()
    {
      public void configFail(String msg)
      {
        faults.add(msg);
        super.configFail(msg);
      }
    });
    assertEquals(List.of("/Adr"), faults);
    assertSame(first, BCadrNetwork.getInstance());
  }

  private static void assertSame(Object a, Object b) { org.junit.jupiter.api.Assertions.assertSame(a, b); }
}
