// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.util.Timer;
import java.util.TimerTask;

/** Time, and actions fired later on a daemon timer thread. */
public final class Clock
{
  private Clock() {}

  public static BAbsTime time() { return BAbsTime.now(); }
  public static long ticks() { return System.nanoTime() / 1000000L; }

  public static Ticket schedule(BComponent c, BAbsTime time, Action a, BValue arg)
  {
    Ticket t = new Ticket(c, a, arg);
    TIMER.schedule(t.task, Math.max(0, time.getMillis() - System.currentTimeMillis()));
    return t;
  }

  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action a, BValue arg)
  {
    return schedulePeriodically(c, time().add(period), period, a, arg);
  }

  public static Ticket schedulePeriodically(BComponent c, BAbsTime first, BRelTime period, Action a, BValue arg)
  {
    Ticket t = new Ticket(c, a, arg);
    TIMER.scheduleAtFixedRate(t.task, Math.max(0, first.getMillis() - System.currentTimeMillis()), Math.max(1, period.getMillis()));
    return t;
  }

  public static class Ticket
  {
    Ticket(BComponent c, Action a, BValue arg)
    {
      task = new TimerTask()
      {
        public void run()
        {
          c.call(() -> c.invoke(a, arg));
        }
      };
    }

    public void cancel() { task.cancel(); }

    final TimerTask task;
  }

  private static final Timer TIMER = new Timer("Clock", true);
}
