// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What networks and devices share: status from enabled, the config fault and the health's down
 * flag, recomputed by configOk/Fail/Fatal, pingOk/Fail and enabled, and set only when it changes.
 */
public abstract class BDriverComponent extends BComponent
{
  public static final Property status = newProperty(3, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(3, "", null);
  public static final Property health = newProperty(3, new BPingHealth(), null);

  public BStatus getStatus() { return (BStatus) get(status); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public BPingHealth getHealth() { return (BPingHealth) get(health); }

  public boolean isDown() { return getHealth().isDown(); }
  public boolean isDisabled() { return !getEnabled(); }
  public boolean isFault() { return fault; }
  public boolean isFatalFault() { return fatal; }

  public void configOk() { fault(false, false, ""); }
  public void configFail(String msg) { fault(true, false, msg); }
  public void configFatal(String msg) { fault(true, true, msg); }

  /**
   * Only clears the down flag and recomputes status; the framework's ping health also records the
   * time of the last good ping, which this stub does not keep.
   */
  public void pingOk()
  {
    getHealth().setDown(false);
    updateStatus();
  }

  /**
   * Keeps only the down flag and the cause; the framework's ping health also records when the last
   * failure happened, which this stub leaves out.
   */
  public void pingFail(String msg)
  {
    getHealth().setDown(true);
    getHealth().lastFailCause = msg;
    updateStatus();
  }

  private void fault(boolean fault, boolean fatal, String cause)
  {
    this.fault = fault;
    this.fatal = fatal;
    if (!getFaultCause().equals(cause)) set(faultCause, javax.baja.sys.BString.make(cause), null);
    updateStatus();
  }

  private void updateStatus()
  {
    int bits = (getEnabled() ? 0 : BStatus.DISABLED) | (fault ? BStatus.FAULT : 0) | (isDown() ? BStatus.DOWN : 0);
    if (getStatus().getBits() != bits) set(status, BStatus.make(bits), null);
  }

  @Override
  public void changed(Property p, Context cx)
  {
    if (p.equals(enabled)) updateStatus();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDriverComponent.class);
  private volatile boolean fault;
  private volatile boolean fatal;
}
