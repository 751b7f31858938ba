// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;
  public static final int TRANSIENT = 2;
  public static final int HIDDEN = 4;
  public static final int SUMMARY = 8;
  public static final int ASYNC = 16;
  public static final int DEFAULT_ON_CLONE = 64;
  public static final int USER_DEFINED_1 = 0x10000000;

  private Flags() {}

  public static boolean isUserDefined1(BComplex c, Slot s) { return (c.getFlags(s) & USER_DEFINED_1) != 0; }
}
