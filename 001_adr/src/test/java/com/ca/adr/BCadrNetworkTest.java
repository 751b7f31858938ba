/*
 * Starts a bare station holding an alarm service and a BCadrNetwork, then checks what the network
 * sets on start: version, product code, state, health and the fatal fault the licence gate raises.
 * Further tests check that only one network may exist, that an expiration joins the product code
 * once the network is added again, and that connect is refused behind the gate while disable and
 * enable still work. The last test uses a full TestStation to print a connection test for a found
 * path and a missing one. Each test gets a fresh station, which is stopped after it.
 */
package com.ca.adr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.adr.util.BCadrState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BString;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: network start and actions. */
class BCadrNetworkTest
{
  BStation station = new BStation();

  @AfterEach
  void stop() { station.stop(); }

  BCadrNetwork start()
  {
    // The alarm service goes in before the network, in the same order TestStation uses.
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
    // The code is "comfortAdr:", the host id and ":1", upper cased with every O replaced by a
    // zero, so "comfortAdr" appears as "C0MF0RTADR".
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
    // The overriding configFail records the message the second network is refused with, which is
    // the path of the first network.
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

  @Test
  void expirationIsMidnightAMonthOnAndProductCodeFollowsOnRestart()
  {
    BCadrNetwork net = start();
    String code = net.getProductCode();
    LocalDate day = LocalDate.now().plusMonths(1);
    net.doAddExpiration();
    // The expiration is local midnight on the day one month from today.
    assertEquals(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), net.getExpiration().getMillis());
    // The product code changes only after the network is removed and added again.
    assertEquals(code, net.getProductCode());
    station.remove("Adr");
    station.add("Adr", net);
    // The suffix is day, English short month and year, joined to the code with ':' and then given
    // the same upper casing and O-to-zero replacement.
    String suffix = day.format(DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH));
    assertEquals((code + ":" + suffix).toUpperCase().replace('O', '0'), net.getProductCode());
    net.doClearExpiration();
    assertTrue(net.getExpiration().isNull());
    station.remove("Adr");
    station.add("Adr", net);
    assertEquals(code, net.getProductCode());
    assertSame(net, BCadrNetwork.getInstance());
  }

  @Test
  void connectIsRefusedBehindTheGateAndDisableDisconnects()
  {
    BCadrNetwork net = start();
    net.doPing();
    net.doConnect();
    assertEquals(BCadrState.disconnected, net.getState());
    assertTrue(net.getHealth().isDown());

    // staged: behind the gate the network never connects on its own
    net.setState(BCadrState.connected);
    net.pingOk();
    // Disabling from an ok, connected state drops the state to disconnected and the health to
    // down.
    net.doDisable();
    assertTrue(net.getStatus().isDisabled());
    assertEquals(BCadrState.disconnected, net.getState());
    assertTrue(net.getHealth().isDown());
    net.doEnable();
    assertFalse(net.getStatus().isDisabled());
  }

  @Test
  void testConnectionPrintsStatusAndBody() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try (TestStation s = new TestStation(new BOadrVen2a()))
    {
      s.device.doConnect();
      TestStation.await(() -> s.device.getState().isConnected());
      // Output is captured only after the connect, so the checks see just the two connection
      // tests.
      System.setOut(new PrintStream(buf, true));
      String url = "http://127.0.0.1:" + s.vtn.getPort() + "/vtn/";
      // The /vtn/log path returns the VTN's log, whose first entry is the device's 2.0a
      // oadrRequestEvent. /vtn/other gets Not Found with the usage body.
      s.network.testConnection(BString.make(url + "log"));
      s.network.testConnection(BString.make(url + "other"));
    }
    finally
    {
      System.setOut(out);
    }
    String printed = buf.toString();
    assertTrue(printed.matches("(?s)\\n\\*+ Test Connection: /Adr\\n.*HTTP Response: OK\\n2.0a EiEvent oadrRequestEvent .*"), printed);
    assertTrue(printed.endsWith("HTTP Response: Not Found\nPOST /vtn/queue or GET /vtn/log\n***** Test Connection Finished\n"), printed);
  }

  /**
   * Delegates to JUnit's assertSame, which is not among the static imports.
   */
  private static void assertSame(Object a, Object b) { org.junit.jupiter.api.Assertions.assertSame(a, b); }
}
