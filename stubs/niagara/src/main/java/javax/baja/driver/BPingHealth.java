// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver;

import javax.baja.sys.BComplex;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Whether the last ping failed, and why. */
public class BPingHealth extends BComplex
{
  public boolean isDown() { return down; }
  public void setDown(boolean down) { this.down = down; }
  public String getLastFailCause() { return lastFailCause; }

  @Override public String toString(Context cx) { return down ? "down " + lastFailCause : "ok"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPingHealth.class);
  private volatile boolean down;
  volatile String lastFailCause = "";
}
