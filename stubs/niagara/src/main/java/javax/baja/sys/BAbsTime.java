// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A point in time in milliseconds since the epoch, with calendar fields and steps in the local
 * zone. Parses and writes ISO 8601 date-times.
 */
public final class BAbsTime extends BSimple
{
  public static final BAbsTime NULL = new BAbsTime(0);
  public static final BAbsTime DEFAULT = NULL;

  public static BAbsTime make(long millis) { return millis == 0 ? NULL : new BAbsTime(millis); }
  public static BAbsTime make() { return now(); }
  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  /** An ISO 8601 date-time with Z or an offset, with or without fractions. */
  public static BAbsTime make(String iso) { return make(OffsetDateTime.parse(iso.trim()).toInstant().toEpochMilli()); }

  /** Midnight of that day in the local zone. */
  public static BAbsTime make(int year, BMonth month, int day)
  {
    return of(ZonedDateTime.of(year, month.getOrdinal() + 1, day, 0, 0, 0, 0, ZoneId.systemDefault()));
  }

  private static BAbsTime of(ZonedDateTime z) { return make(z.toInstant().toEpochMilli()); }
  private BAbsTime(long millis) { this.millis = millis; }

  /**
   * Calendar fields and day, month and year steps use the JVM's default zone here, unlike
   * javax.baja's BAbsTime, where each time carries its own time zone.
   */
  private ZonedDateTime local() { return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()); }

  public long getMillis() { return millis; }
  @Override public boolean isNull() { return millis == 0; }
  public int getYear() { return local().getYear(); }
  public BMonth getMonth() { return BMonth.make(local().getMonthValue() - 1); }
  public int getDay() { return local().getDayOfMonth(); }

  public BAbsTime add(BRelTime t) { return make(millis + t.getMillis()); }
  public BAbsTime subtract(BRelTime t) { return make(millis - t.getMillis()); }
  public BAbsTime nextDay() { return of(local().plusDays(1)); }
  public BAbsTime prevDay() { return of(local().minusDays(1)); }
  public BAbsTime nextYear() { return of(local().plusYears(1)); }
  public BAbsTime prevYear() { return of(local().minusYears(1)); }
  public BAbsTime nextMonth() { return of(local().plusMonths(1)); }
  public BAbsTime prevMonth() { return of(local().minusMonths(1)); }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }
  public boolean isBefore(BAbsTime t) { return millis < t.millis; }

  public String encodeToString()
  {
    return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(local().toOffsetDateTime());
  }

  @Override public BObject decodeFromString(String s) { return make(s); }

  @Override public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime) o).millis == millis; }
  @Override public int hashCode() { return Long.hashCode(millis); }
  @Override public String toString(Context cx) { return isNull() ? "null" : encodeToString(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);
  private final long millis;
}
