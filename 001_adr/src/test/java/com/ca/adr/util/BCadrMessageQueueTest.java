/*
 * Tests the message queue's worker by parking it on a "block" message that waits on the go latch.
 * Later messages then pile up, so the tests can check pending counts, coalescing by key,
 * urgent-first order, clearing and what happens after a failing message. Teardown releases the
 * latch before stopping the station.
 */
package com.ca.adr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.adr.BOadrVen2b;
import com.ca.adr.TestStation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.baja.sys.BStation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 12: the message queue. */
class BCadrMessageQueueTest
{
  final BStation station = new BStation();
  final BCadrMessageQueue q = new BCadrMessageQueue();
  /**
   * Filled by the worker thread and read by the test thread.
   */
  final List<String> ran = new CopyOnWriteArrayList<>();
  final CountDownLatch go = new CountDownLatch(1);

  @BeforeEach
  void start()
  {
    station.add("q", q);
    station.start();
  }

  @AfterEach
  void stop()
  {
    // Frees any blocked message first, so the worker is not left waiting as the station stops.
    go.countDown();
    station.stop();
  }

  /**
   * The message's run waits on go when named "block", throws when named "boom", and otherwise
   * records its name.
   */
  Message m(String name, boolean urgent, String key)
  {
    return new Message()
    {
      public boolean isUrgent() { return urgent; }
      public String getCoalesceKey() { return key; }
      public void run()
      {
        try { if (name.equals("block")) go.await(); } catch (InterruptedException x) { }
        if (name.equals("boom")) throw new IllegalStateException(name);
        ran.add(name);
      }
      public String toString() { return name; }
    };
  }

  /** Holds the worker in a running message until go. */
  static void block(BCadrMessageQueue q, Message blocker)
  {
    // The blocker must be urgent: this wait ends when the urgent count reaches zero, that is, once
    // the worker has taken the blocker off the queue.
    q.enqueue(blocker);
    TestStation.await(() -> q.getUrgentMessages() == 0);
  }

  @Test
  void theVensQueueRunsUrgentFirstAndCoalesces() throws Exception
  {
    try (TestStation s = new TestStation(new BOadrVen2b()))
    {
      BOadrVen2b dev = (BOadrVen2b)s.device;
      block(dev.getMessages(), m("block", true, "block"));
      dev.doPoll();
      dev.doPoll();
      dev.doConnect();
      assertEquals(1, dev.getMessages().getNormalMessages());
      assertEquals(1, dev.getMessages().getUrgentMessages());
      go.countDown();
      // The register and event exchanges appear in the log before the poll, so the connect's work
      // ran ahead of the queued poll.
      TestStation.await(() -> s.vtn.log().stream().anyMatch(l -> l.startsWith("2.0b OadrPoll")));
      dev.cancelPoll();
      // Cuts each entry at the first space after index 5, keeping for example "2.0b OadrPoll".
      List<String> log = s.vtn.log().stream().map(l -> l.substring(0, l.indexOf(' ', 5))).toList();
      assertEquals(List.of("2.0b EiRegisterParty", "2.0b EiEvent", "2.0b OadrPoll"), log);
    }
  }

  @Test
  void pendingKeysCoalesceAndUrgentMovesToNormal()
  {
    block(q, m("block", true, "block"));
    q.enqueue(m("u1", true, "k1"));
    q.enqueue(m("n1", false, "k2"));
    q.enqueue(m("n2", false, "k1"));
    q.enqueue(m("u2", true, "k2"));
    q.enqueue(m("u3", true, "k3"));
    q.enqueue(m("u4", true, "k3"));
    // n2 (key k1) and u4 (key k3) never run; three urgent messages and one normal message stay
    // pending.
    assertEquals(3, q.getUrgentMessages());
    assertEquals(1, q.getNormalMessages());

    // After the move three normal messages remain and run as n1, u1, u3. u2, whose key k2 is
    // already pending as n1, is gone, and the urgent u5 added afterwards runs first.
    q.urgentToNormal();
    assertEquals(0, q.getUrgentMessages());
    assertEquals(3, q.getNormalMessages());
    q.enqueue(m("u5", true, "k5"));
    go.countDown();
    TestStation.await(() -> ran.size() == 5);
    assertEquals(List.of("block", "u5", "n1", "u1", "u3"), ran);
  }

  @Test
  void clearDropsWhatIsPendingAndTheWorkerOutlivesAFailure()
  {
    block(q, m("block", true, "k"));
    // The blocker the worker has taken no longer counts as pending, so "again" with the same key
    // is queued rather than coalesced.
    q.enqueue(m("again", true, "k"));
    q.enqueue(m("n", false, "n"));
    assertEquals(1, q.getUrgentMessages());
    q.clear();
    assertEquals(0, q.getUrgentMessages() + q.getNormalMessages());
    // The worker keeps going after "boom" throws, so "after" still runs.
    q.enqueue(m("boom", false, "b"));
    q.enqueue(m("after", false, "a"));
    go.countDown();
    TestStation.await(() -> ran.size() == 2);
    assertEquals(List.of("block", "after"), ran);
  }

  @Test
  void debugPrintsBothQueues()
  {
    block(q, m("block", true, "block"));
    q.enqueue(m("u", true, "1"));
    q.enqueue(m("n", false, "2"));
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Standard output is restored in finally so later tests print normally.
    System.setOut(new PrintStream(b, true));
    try { q.debug(); } finally { System.setOut(out); }
    assertTrue(b.toString().contains("Urgent message queue:\nu\nNormal message queue:\nn\n"), b.toString());
  }
}
