// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.status;

import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Status bits; ok means no bit is set. */
public final class BStatus extends BSimple
{
  /**
   * No alarm or unacked-alarm bits are defined here, unlike javax.baja's BStatus.
   */
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int OVERRIDDEN = 0x08;
  public static final int STALE = 0x20;
  public static final int NULL = 0x40;

  public static final BStatus ok = new BStatus(0);
  public static final BStatus disabled = new BStatus(DISABLED);
  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus down = new BStatus(DOWN);
  public static final BStatus nullStatus = new BStatus(NULL);

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }
  private BStatus(int bits) { this.bits = bits; }

  public int getBits() { return bits; }
  public boolean isOk() { return bits == 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isNull() { return (bits & NULL) != 0; }
  public boolean isOverridden() { return (bits & OVERRIDDEN) != 0; }
  public boolean isStale() { return (bits & STALE) != 0; }

  @Override public boolean equals(Object o) { return o instanceof BStatus && ((BStatus) o).bits == bits; }
  @Override public int hashCode() { return bits; }
  @Override
  public String toString(Context cx)
  {
    java.util.StringJoiner j = new java.util.StringJoiner(",", "{", "}");
    if (isOk()) j.add("ok");
    if (isDisabled()) j.add("disabled");
    if (isFault()) j.add("fault");
    if (isDown()) j.add("down");
    if (isOverridden()) j.add("overridden");
    if (isStale()) j.add("stale");
    if (isNull()) j.add("null");
    return j.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);
  private final int bits;
}
