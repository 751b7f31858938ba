// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public abstract class BSimple extends BValue
{
  public static final Type TYPE = Sys.loadType(BSimple.class);

  /** Makes a value of this type from its string form. */
  public BObject decodeFromString(String s) { throw new UnsupportedOperationException("decode " + getType()); }
}
