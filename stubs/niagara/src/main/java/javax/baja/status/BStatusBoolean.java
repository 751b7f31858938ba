// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.status;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusBoolean extends BStatusValue implements BIBoolean
{
  public static final Property value = newProperty(0, false, null);

  public BStatusBoolean() {}

  public BStatusBoolean(boolean v, BStatus s)
  {
    setValue(v);
    setStatus(s);
  }

  public boolean getValue() { return ((BBoolean) get(value)).getBoolean(); }
  public void setValue(boolean v) { set(value, BBoolean.make(v), null); }
  public boolean getBoolean() { return getValue(); }
  public BValue getValueValue() { return get(value); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);
}
