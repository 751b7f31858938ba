package com.ca.adr.util;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;

/**
 * Duration - a lightweight implementation of XML Schema duration.
 */
@SuppressWarnings("unused")
public class Duration
{

// ISO 8601 intervals tz is in form P<year>Y<month>M<day>DT<hour>H<min>M<sec>S, where all designators are optional, eg. P2004Y, P2M, P5D, PT3H
private static final long mshr = 3600000L;  //3600000 msec in an hour
private static final long msmn = 60000L;  //60000 msec in a min


/**
 * Constructor.
 */
public Duration()
{
}

/**
 * Constructor.
 */
public Duration(boolean negative,
  int years, int months, int days)
{
  this.negative = negative;
  this.years   = years;
  this.months  = months;
  this.days    = days;
}

/**
 * Constructor.
 */
public Duration(boolean negative,
  int days, int hours, int minutes, int seconds, int millis)
{
  this.negative = negative;
  this.days    = days;
  this.hours   = hours;
  this.minutes = minutes;
  this.seconds = seconds;
  this.millis  = millis;
}

/**
 * Constructor.
 */
public Duration(boolean negative,
  int hours, int minutes, int seconds, int millis)
{
  this.negative = negative;
  this.hours   = hours;
  this.minutes = minutes;
  this.seconds = seconds;
  this.millis  = millis;
}

/**
 * Constructor.
 */
public Duration(Duration clone)
{
  this.negative = clone.negative;
  this.years   = clone.years;
  this.months  = clone.months;
  this.days    = clone.days;
  this.hours   = clone.hours;
  this.minutes = clone.minutes;
  this.seconds = clone.seconds;
  this.millis  = clone.millis;
}

/**
 * Add this duration to the given time.
 *
 * @return t + this duration.
 */
public BAbsTime addTo(BAbsTime t)
{
  // Calendar units are stepped one at a time, years then months then days, so their lengths follow
  // the calendar. The remaining units are added as fixed milliseconds. Fields at zero or below are
  // skipped.
  if (negative) return subtract(t);

  int n;
  if((n = years) > 0)   while(--n >= 0) t = t.nextYear();
  if((n = months) > 0)  while(--n >= 0) t = t.nextMonth();
  if((n = days) > 0)    while(--n >= 0) t = t.nextDay();
  if((n = hours) > 0)   t = t.add(BRelTime.make(mshr * n));
  if((n = minutes) > 0) t = t.add(BRelTime.make(msmn * n));
  if((n = seconds) > 0) t = t.add(BRelTime.make(1000L * n));
  if((n = millis) > 0)  t = t.add(BRelTime.make(n));

  return t;
}

/**
 * Get the number of days.
 */
public int getDays()
{
  return days;
}

/**
 * Get the number of hours.
 */
public int getHours()
{
  return hours;
}

/**
 * Get the number of millis.
 */
public int getMillis()
{
  return millis;
}

/**
 * Get the number of minutes.
 */
public int getMinutes()
{
  return minutes;
}

/**
 * Get the number of months.
 */
public int getMonths()
{
  return months;
}

/**
 * Get the number of seconds.
 */
public int getSeconds()
{
  return seconds;
}

/**
 * Get the number of years.
 */
public int getYears()
{
  return years;
}

/**
 * Is this duration negative?
 */
public boolean isNegative()
{
  return negative;
}

/**
 * Make from BRelTime
 */
public static Duration make(BRelTime arg)
{
  // Splits the value into days down to millis and never sets years or months. For example,
  // 90061001 ms gives days 1, hours 1, minutes 1, seconds 1 and millis 1. A negative value sets
  // negative and keeps the magnitude.
  long millis = arg.getMillis();
  boolean neg=false;
  if(millis < 0L)
  {
    millis = -millis;
    neg= true;
  }
  final int days  = (int)(millis / (24*mshr));
  millis = millis % (24*mshr);
  final int hours = (int)(millis / mshr);
  millis = millis % mshr;
  final int mins  = (int)(millis / msmn);
  millis = millis % msmn;
  final int secs  = (int)(millis / 1000L);
  millis = millis % 1000L;
  return new Duration(neg, days, hours, mins, secs, (int)millis);
}

/**
 * Parse the duration.  Will throw RuntimeException on invalid
 * duration values.
 */
public static Duration make(String s)
{
  Duration ret = new Duration();

  // Null or empty input gives a zero duration instead of an error.
  if (s == null || s.length() == 0) return ret;

  try
  {
    DurationParser p = new DurationParser(s);

    if (p.cur == '-')
    {
      ret.negative = true;
      p.consume();
    }
    else if (p.cur == '+')
    {
      p.consume();
    }
    // 'P' is required. The IllegalStateException from consume, like any other parse failure,
    // becomes the RuntimeException below naming the input.
    p.consume('P');
    if (p.cur == -1) throw new Exception(); // an empty P is invalid

    // Each number is read before its designator, and the next number is read only after a
    // designator matches. For example, "P1Y2D" sets years 1 and days 2.
    if (p.cur != 'T')
    {
      int num = p.num();
      if (p.cur == 'Y') { p.consume(); ret.years   = num; num = p.num(); }
      if (p.cur == 'M') { p.consume(); ret.months  = num; num = p.num(); }
      if (p.cur == 'D') { p.consume(); ret.days    = num; }
    }

    if (p.cur == 'T')
    {
      p.consume();
      int num = p.num();
      if (p.cur == 'H') { p.consume(); ret.hours   = num; num = p.num(); }
      if (p.cur == 'M') { p.consume(); ret.minutes = num; num = p.num(); }
      // The digits after '.' are a fraction of a second, of which millis keep three, e.g.
      // "PT1.25S" gives seconds 1 and millis 250.
      if (p.cur == '.')
      {
        p.consume();
        ret.seconds = num;
        int at = p.off;
        ret.millis  = p.num();
        for (int i = p.off - at; i < 3; ++i) ret.millis *= 10;
        for (int i = p.off - at; i > 3; --i) ret.millis /= 10;
        p.consume('S');
      }
      else if (p.cur == 'S')
      {
        p.consume();
        ret.seconds = num;
      }
    }

    // Text left over, such as an unknown designator, or a number with no designator is invalid.
    if (p.cur != -1 || !Character.isLetter(s.charAt(s.length()-1))) throw new Exception();
  }
  catch(Exception e)
  {
    throw new RuntimeException("Invalid duration: " + s);
  }
  return ret;
}

/**
 * Immutable BRelTime realization of the hours, minutes, seconds and millis.
 */
public BRelTime toRelTime()
{
  // Days down to millis count, a day as 24 hours. Years, months and the sign are ignored, e.g.
  // P1DT2H gives 93600000 ms.
  long val = mshr * hours;
  val += 24 * mshr * days;
  val += msmn * minutes;
  val += 1000L * seconds;
  val += (long)millis;
  return BRelTime.make(val);
}

/**
 * Represent the duration as a string.
 */
public String toString()
{
  StringBuilder ret = new StringBuilder();
  if (negative) ret.append('-');
  ret.append('P');

  if (years > 0)   ret.append(years).append('Y');
  if (months > 0)  ret.append(months).append('M');
  if (days > 0)    ret.append(days).append('D');

  if ((hours > 0) || (minutes > 0) || (seconds > 0) || (millis > 0))
  {
    ret.append('T');
    if (hours > 0)   ret.append(hours).append('H');
    if (minutes > 0) ret.append(minutes).append('M');
    if (millis == 0)
    {
      if (seconds > 0) ret.append(seconds).append('S');
    }
    else
    {
      // Millis are printed as three digits, so seconds 1 and millis 5 give "PT1.005S", which
      // make(String) reads back the same way.
      if (seconds == 0) ret.append("0.").append(String.format("%03d", millis)).append('S');
      else               ret.append(seconds).append('.').append(String.format("%03d", millis)).append('S');
    }
  }
  // A zero duration is written as "PT0S", since a bare "P" is invalid.
  if (ret.charAt(ret.length()-1) == 'P') ret.append("T0S");

  return ret.toString();
}


////////////////////////////////////////////////////////////////////////////
// Private
////////////////////////////////////////////////////////////////////////////

private BAbsTime subtract(BAbsTime t)
{
  // Mirrors addTo, stepping back in the same order.
  int n;
  if((n = years) > 0)   while(--n >= 0) t = t.prevYear();
  if((n = months) > 0)  while(--n >= 0) t = t.prevMonth();
  if((n = days) > 0)    while(--n >= 0) t = t.prevDay();
  if((n = hours) > 0)   t = t.subtract(BRelTime.make(mshr * n));
  if((n = minutes) > 0) t = t.subtract(BRelTime.make(msmn * n));
  if((n = seconds) > 0) t = t.subtract(BRelTime.make(1000L * n));
  if((n = millis) > 0)  t = t.subtract(BRelTime.make(n));

  return t;
}

private static class DurationParser
{
  DurationParser(String s)
  {
    this.s = s;
    // curIsDigit is left false for the first character. make(String) always consumes the sign or
    // the 'P' before num() runs.
    cur = s.charAt(0);
  }

  /**
   * Reads digits until a non-digit. No digits gives 0.
   */
  int num()
  {
    int num = 0;
    while(curIsDigit)
    {
      num = (num * 10) + digit();
      consume();
    }
    return num;
  }

  int digit() { return cur - '0'; }

  void consume(int ch)
  {
    if (cur != ch)
      throw new IllegalStateException();
    consume();
  }

  void consume()
  {
    ++off;
    if (off < s.length())
    {
      cur = s.charAt(off);
      curIsDigit = '0' <= cur && cur <= '9';
    }
    else
    {
      // Past the end, cur becomes -1, which matches no designator.
      cur = -1;
      curIsDigit = false;
    }
  }

  final String s;
  int off;
  int cur;
  boolean curIsDigit;
}

////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////

  public boolean negative = false;
  /**
   * All fields are magnitudes, and the sign is kept only in negative. addTo, subtract and toString
   * use only the fields that are above zero.
   */
  public int years        = 0;
  public int months       = 0;
  public int days         = 0;
  public int hours        = 0;
  public int minutes      = 0;
  public int seconds      = 0;
  public int millis       = 0;

} // Duration
