package com.ca.adr.util;

import java.util.Base64;

/**
 * Base64 helpers.
 */
public class Base64Util
{
  private Base64Util() {}

  /**
   * Encode bytes as Base64 text; with noWrap the text is one line, else it is broken into lines
   * of 76 characters.
   */
  public static String encode(byte[] bytes, boolean noWrap)
  {
    return noWrap ? Base64.getEncoder().encodeToString(bytes) : Base64.getMimeEncoder().encodeToString(bytes);
  }

  /**
   * The bytes of the licence class. That class is not part of this source, so there are none.
   */
  public static byte[] fastMap()
  {
    return new byte[0];
  }
}
