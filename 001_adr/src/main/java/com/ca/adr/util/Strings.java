package com.ca.adr.util;

/**
 * Static string helpers.
 */
public class Strings
{
  private Strings() {}

  /**
   * Turns an identifier into words for display: "clearAll" gives "Clear All". The first letter is
   * capitalized and a space goes before each capital that follows a lower case letter or digit.
   */
  public static String toFriendly(String s)
  {
    StringBuilder buf = new StringBuilder(s.length() + 8);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (i == 0) c = Character.toUpperCase(c);
      else if (Character.isUpperCase(c) && Character.isLetterOrDigit(s.charAt(i - 1))
        && !Character.isUpperCase(s.charAt(i - 1))) buf.append(' ');
      buf.append(c);
    }
    return buf.toString();
  }

  /**
   * Replace every occurrence of from in s with to.
   */
  public static String replace(String s, String from, String to)
  {
    return s.replace(from, to);
  }

  /**
   * Join a base uri and a path with exactly one '/' between them.
   */
  public static String concatUris(String base, String path)
  {
    int end = base.length();
    while (end > 0 && base.charAt(end - 1) == '/') end--;
    int start = 0;
    while (start < path.length() && path.charAt(start) == '/') start++;
    return base.substring(0, end) + '/' + path.substring(start);
  }
}
