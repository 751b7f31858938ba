// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

/** A duration in milliseconds. */
public final class BRelTime extends BSimple
{
  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final BRelTime MINUTE = new BRelTime(60000L);
  public static final BRelTime HOUR = new BRelTime(3600000L);
  public static final BRelTime DAY = new BRelTime(86400000L);

  public static BRelTime make(long millis) { return millis == 0 ? DEFAULT : new BRelTime(millis); }
  public static BRelTime makeSeconds(int seconds) { return make(seconds * 1000L); }
  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  @Override public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime) o).millis == millis; }
  @Override public int hashCode() { return Long.hashCode(millis); }
  /**
   * Prints the raw count, such as 60000ms for MINUTE, unlike the framework, which formats
   * durations in readable units.
   */
  @Override public String toString(Context cx) { return millis + "ms"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTime.class);
  private final long millis;
}
