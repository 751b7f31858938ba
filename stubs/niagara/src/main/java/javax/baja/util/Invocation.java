// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/** Runs the action's body directly on the component (it never posts again). */
public class Invocation implements Runnable
{
  public Invocation(BComponent target, Action action, BValue arg, Context cx)
  {
    this.target = target;
    this.action = action;
    this.arg = arg;
    this.cx = cx;
  }

  public void run() { target.doInvoke(action, arg, cx); }

  private final BComponent target;
  private final Action action;
  private final BValue arg;
  private final Context cx;
}
