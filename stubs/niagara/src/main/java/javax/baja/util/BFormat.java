// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A text pattern whose %name% parts are read from a component's slots. */
public final class BFormat extends BSimple
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }
  private BFormat(String pattern) { this.pattern = pattern; }

  public static String format(String pattern, BObject base)
  {
    Matcher m = Pattern.compile("%([^%]+)%").matcher(pattern);
    StringBuffer b = new StringBuffer();
    while (m.find())
    {
      // Only a plain slot name of the base is looked up; Niagara's BFormat also follows dotted
      // slot paths, which this stub does not.
      Object v = base instanceof BComplex ? ((BComplex) base).get(m.group(1)) : null;
      m.appendReplacement(b, Matcher.quoteReplacement(v == null ? m.group() : v.toString()));
    }
    m.appendTail(b);
    return b.toString();
  }

  public String format(BObject base) { return format(pattern, base); }
  @Override public String toString(Context cx) { return pattern; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFormat.class);
  private final String pattern;
}
