// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.naming;

import java.nio.charset.StandardCharsets;

/** Slot names: every character that is not a letter, digit or _ is written as $xx. */
public final class SlotPath
{
  private SlotPath() {}

  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (byte c : s.getBytes(StandardCharsets.UTF_8))
    {
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') b.append((char) c);
      else b.append('$').append(String.format("%02x", c & 0xff));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 2 < s.length())
      {
        out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
    }
    return out.toString(StandardCharsets.UTF_8);
  }
}
