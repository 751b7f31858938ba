// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.status;

import javax.baja.sys.BDouble;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusNumeric extends BStatusValue implements BINumeric
{
  public static final Property value = newProperty(0, 0.0, null);

  public BStatusNumeric() {}

  public BStatusNumeric(double v, BStatus s)
  {
    setValue(v);
    setStatus(s);
  }

  public double getValue() { return ((BDouble) get(value)).getNumeric(); }
  public void setValue(double v) { set(value, BDouble.make(v), null); }
  public double getNumeric() { return getValue(); }
  public BValue getValueValue() { return get(value); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);
}
