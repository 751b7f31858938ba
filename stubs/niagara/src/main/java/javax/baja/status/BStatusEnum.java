// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusEnum extends BStatusValue implements BIEnum
{
  public static final Property value = newProperty(0, BDynamicEnum.make(0), null);

  public BStatusEnum() {}

  public BStatusEnum(BEnum v, BStatus s)
  {
    set(value, v, null);
    setStatus(s);
  }

  public BEnum getValue() { return (BEnum) get(value); }
  public BEnum getEnum() { return getValue(); }
  public BValue getValueValue() { return get(value); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusEnum.class);
}
