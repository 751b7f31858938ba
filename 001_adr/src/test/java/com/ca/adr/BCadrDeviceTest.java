/*
 * Runs a VEN inside a started TestStation against a local VTN and checks three things: which HTTP
 * client carries each request, how HTTP failures reach the device health, and how status, ping and
 * property changes become connect or disconnect actions. The Ven subclass records every posted
 * action name and every client choice in one shared list, which the helpers clear before a step
 * and read after it. Posted actions never run behind the licence gate, so the tests call
 * doConnect, doDisconnect and doPoll themselves and only check that the right action was posted.
 * printed captures console output around a step.
 */
package com.ca.adr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.adr.util.BCadrState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.security.BPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.util.IFuture;
import javax.baja.xml.XElem;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import vtn.Vtn;

/** Jobs 13 (HTTP) and 14 (device lifecycle). */
class BCadrDeviceTest
{
  /** A 2.0b VEN that notes the actions it posts and the HTTP client each request goes through. */
  static class Ven extends BOadrVen2b
  {
    /**
     * A copy-on-write list, because requests run on other threads while the test thread reads the
     * list.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();

    public IFuture post(Action a, BValue arg, Context cx)
    {
      seen.add(a.getName());
      return super.post(a, arg, cx);
    }

    protected XElem postJava(String addr, XElem msg) throws Exception
    {
      seen.add("jdk");
      return super.postJava(addr, msg);
    }

    protected XElem postTridium(String addr, XElem msg) throws Exception
    {
      seen.add("framework");
      return super.postTridium(addr, msg);
    }
  }

  @TempDir
  Path dir;

  /**
   * The old System.out is restored in finally, so a step that throws cannot leave output
   * redirected for later tests.
   */
  static String printed(Executable body) throws Throwable
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try { body.execute(); }
    finally { System.setOut(out); }
    return buf.toString();
  }

  /**
   * The licence gate leaves the network pool dead, so an ASYNC action throws as it is posted; from
   * a changed callback the stand-in logs it.
   */
  static void posts(Ven d, String action, Runnable body)
  {
    // Clearing first and comparing with a one-element list proves that exactly this action was
    // posted and that no request reached either client.
    d.seen.clear();
    try { body.run(); } catch (NullPointerException gate) {}
    assertEquals(List.of(action), d.seen);
  }

  /** Connects and waits until the connect message has also marked the ping ok. */
  static void connect(BCadrDevice d)
  {
    d.doConnect();
    TestStation.await(() -> d.getState().isConnected() && !d.getHealth().isDown() && d.getStatus().isOk());
  }

  @Test
  void blankUserPostsThroughTheFrameworkASetOneThroughTheJdkWithBasicAuth() throws Throwable
  {
    // The VTN here requires user u with password p.
    try (TestStation s = new TestStation(new Ven(), "--user", "u:p"))
    {
      Ven d = (Ven)s.device;
      d.setVtnPass(BPassword.make("p"));
      d.setDebugRequests(true);
      d.setDebugResponses(true);
      // With a blank user the request goes through the framework client and gets a 401, and the
      // debug flag prints the error body "Unauthorized".
      String out = printed(() -> failsWith401(d, "framework"));
      assertTrue(out.contains("ERROR RESPONSE: /Adr/Ven\nUnauthorized"), out);

      // A non-blank user switches to the JDK client with basic auth, and the printed request URL
      // shows the EiRegisterParty service path appended to the VTN address.
      d.setVtnUser("u");
      d.seen.clear();
      out = printed(() -> connect(d));
      assertEquals("jdk", d.seen.get(0));
      assertTrue(out.contains("REQUEST: /Adr/Ven - http://127.0.0.1:" + s.vtn.getPort()
        + "/OpenADR2/Simple/2.0b/EiRegisterParty\n<oadr2b:oadrPayload"), out);
      assertTrue(out.contains("RESPONSE: /Adr/Ven\n<oadr:oadrPayload"), out);

      d.doDisconnect();
      d.setDebugResponses(false);
      // A wrong user through the JDK client ends with the same 401 cause as the framework client
      // did.
      d.setVtnUser("x");
      failsWith401(d, "jdk");
    }
  }

  /** Fails from an ok status, so the wait ends once the failed message is done. */
  static void failsWith401(Ven d, String client)
  {
    d.seen.clear();
    d.doConnect();
    TestStation.await(() -> d.getStatus().isDown());
    // Index 0 is the first request of this connect, so it names the client chosen for it.
    assertEquals(client, d.seen.get(0));
    assertEquals(BCadrState.disconnected, d.getState());
    assertEquals("java.io.IOException: Server returned HTTP response code: 401", d.getHealth().getLastFailCause());
  }

  @Test
  void anHttpErrorThroughTheJdkDumpsItsBodyAndFailsWithTheOriginal() throws Throwable
  {
    try (TestStation s = new TestStation(new Ven(), "--user", "u:p"))
    {
      Ven d = (Ven)s.device;
      d.setVtnUser("x");
      d.setDebugResponses(true);
      failsWith401(d, "jdk"); // in streaming mode the JDK keeps no 401 body
      // Appending "/vtn" sends later requests under /vtn, where the VTN answers 404 with a usage
      // line as its body.
      posts(d, "connect", () -> d.setVtnAddress(d.getVtnAddress() + "/vtn"));
      String out = printed(() -> { d.doConnect();
        TestStation.await(() -> d.getHealth().getLastFailCause().endsWith("code: 404")); });
      // Unlike the 401 above, this 404 body is printed, and the recorded fail cause still ends
      // with the original response code.
      assertTrue(out.contains("ERROR RESPONSE: /Adr/Ven\nPOST /vtn/queue or GET /vtn/log"), out);
    }
  }

  @Test
  void httpsThroughBothClients() throws Throwable
  {
    Path ks = dir.resolve("vtn.p12");
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
      "-genkeypair", "-alias", "vtn", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
      "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "secret")
      .inheritIO().start();
    assertEquals(0, p.waitFor());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(KeyStore.getInstance(ks.toFile(), "secret".toCharArray()));
    SSLContext trusting = SSLContext.getInstance("TLS");
    trusting.init(null, tmf.getTrustManagers(), null);
    // Both JVM-wide defaults are saved here and restored in finally, so later tests get them back.
    SSLContext ctx = SSLContext.getDefault();
    SSLSocketFactory fac = HttpsURLConnection.getDefaultSSLSocketFactory();
    // Both defaults switch to a context whose only trusted entry is the generated certificate.
    SSLContext.setDefault(trusting);
    HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
    // This second VTN serves HTTPS with the generated keystore, while the station's own VTN stays
    // on plain HTTP.
    Vtn https = Vtn.start("--keystore", ks.toString(), "--storepass", "secret");
    try (TestStation s = new TestStation(new Ven()))
    {
      Ven d = (Ven)s.device;
      posts(d, "connect", () -> d.setVtnAddress("https://127.0.0.1:" + https.getPort() + "/OpenADR2/Simple/2.0b/EiEvent"));
      connect(d);
      // Index 0 holds "connect" from posts, so index 1 is the first request, which went through
      // the framework client because the user is blank.
      assertEquals("framework", d.seen.get(1));
      d.doDisconnect();
      d.setVtnUser("u");
      d.seen.clear();
      connect(d);
      assertEquals("jdk", d.seen.get(0));
      // The plain-HTTP VTN logged nothing, so both connects reached the HTTPS one.
      assertTrue(s.vtn.log().isEmpty());
    }
    finally
    {
      https.stop();
      SSLContext.setDefault(ctx);
      HttpsURLConnection.setDefaultSSLSocketFactory(fac);
    }
  }

  @Test
  void statusChangesDisconnectAndConnect() throws Exception
  {
    try (TestStation s = new TestStation(new Ven()))
    {
      Ven d = (Ven)s.device;
      connect(d);
      // Disabling posts a disconnect, and the test then runs doDisconnect itself because the
      // posted action never runs.
      posts(d, "disconnect", d::doDisable);
      assertTrue(d.getStatus().isDisabled());
      d.doDisconnect();
      assertEquals(BCadrState.disconnected, d.getState());
      assertTrue(d.getHealth().isDown());
      d.seen.clear();
      // Re-enabling posts nothing, while a ping on a disconnected, enabled device posts connect,
      // and so does pingOk.
      d.doEnable();
      assertTrue(d.seen.isEmpty());
      posts(d, "connect", d::doPing);
      posts(d, "connect", d::pingOk);
      assertTrue(d.getStatus().isOk());
      connect(d);
      d.seen.clear();
      // A ping while connected posts nothing, and a failed ping posts disconnect.
      d.doPing();
      assertTrue(d.seen.isEmpty());
      posts(d, "disconnect", () -> d.pingFail("gone"));
    }
  }

  @Test
  void newPollFrequencyReschedulesAndNewVtnAddressReconnects() throws Exception
  {
    Vtn other = Vtn.start("--vtnId", "OTHER");
    // "--pollFreq PT1H" makes the VTN hand out a one-hour period, which the connect copies into
    // pollFrequency.
    try (TestStation s = new TestStation(new Ven(), "--pollFreq", "PT1H"))
    {
      Ven d = (Ven)s.device;
      connect(d);
      assertEquals(BRelTime.HOUR, d.getPollFrequency());
      // Setting 100 ms must reschedule the running timer: with the one-hour period no second poll
      // would arrive within the ten-second wait.
      d.setPollFrequency(BRelTime.make(100));
      TestStation.await(() -> s.vtn.log().stream().filter(l -> l.startsWith("2.0b OadrPoll")).count() >= 2);

      // Changing the address posts connect and first leaves the device disconnected. The reconnect
      // then takes the other VTN's id.
      posts(d, "connect", () -> d.setVtnAddress("http://127.0.0.1:" + other.getPort()));
      assertEquals(BCadrState.disconnected, d.getState());
      connect(d);
      assertEquals("OTHER", d.getVtnId());
    }
    finally
    {
      other.stop();
    }
  }
}
