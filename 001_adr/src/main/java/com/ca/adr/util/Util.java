/*
 * Looks up display text in the lexicon made for BCadrNetwork, and falls back when the text is
 * missing, empty or just the key itself.
 */
package com.ca.adr.util;

import com.ca.adr.BCadrNetwork;

import javax.baja.util.Lexicon;

public class Util
{
  private Util() {}
  
  public static String lex(String key)
  {
    String ret = lex.getText(key);
    if (ret != null && ret.length() != 0 && !ret.equals(key))
      return ret;
    // For key a.b.myKey only myKey goes to Strings.toFriendly; a key with no dot is used whole.
    int idx = key.lastIndexOf('.');
    if (idx > 0) key = key.substring(idx+1);
    return Strings.toFriendly(key);
  }
  
  public static String lex(String key, String def)
  {
    String ret = lex.getText(key);
    if (ret != null && ret.length() != 0 && !ret.equals(key))
      return ret;
    return def;
  }

  private static final Lexicon lex = Lexicon.make(BCadrNetwork.class);
}
