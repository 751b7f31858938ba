// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public abstract class BEnum extends BSimple implements BIEnum
{
  public abstract int getOrdinal();
  public abstract String getTag();
  public abstract BEnumRange getRange();
  public BEnum getEnum() { return this; }
  @Override public String toString(Context cx) { return getTag(); }
}
