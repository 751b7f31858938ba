// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.status;

import javax.baja.sys.BComplex;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A value with a status. */
public abstract class BStatusValue extends BComplex implements BIStatus
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus s) { set(status, s, null); }

  public abstract BValue getValueValue();

  @Override public boolean isNull() { return getStatus().isNull(); }

  /** Same kind, value and status. */
  public boolean equivalent(Object o)
  {
    return o != null && o.getClass() == getClass() && ((BStatusValue) o).getStatus().equals(getStatus())
      && ((BStatusValue) o).getValueValue().equals(getValueValue());
  }

  @Override public String toString(Context cx) { return getValueValue() + " " + getStatus(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusValue.class);
}
