// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.util;

/** A module's texts; the module ships no lexicon, so every key is absent. */
public class Lexicon
{
  public static Lexicon make(Class<?> cls) { return new Lexicon(); }

  public String getText(String key) { return null; }
}
