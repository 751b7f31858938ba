// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.driver.point;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A driver's proxy: what it reads goes to the parent point's out. */
public abstract class BProxyExt extends BAbstractProxyExt
{
  public static final Property status = newProperty(3, BStatus.ok, null);
  public static final Property faultCause = newProperty(3, "", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property deviceFacets = newProperty(0, BFacets.NULL, null);
  public static final Property readValue = newProperty(3, new javax.baja.status.BStatusString(), null);

  public BStatus getStatus() { return (BStatus) get(status); }
  public String getFaultCause() { return getString(faultCause); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public BFacets getDeviceFacets() { return (BFacets) get(deviceFacets); }
  public void setDeviceFacets(BFacets v) { set(deviceFacets, v, null); }
  public BStatusValue getReadValue() { return (BStatusValue) get(readValue); }

  public abstract Type getDeviceExtType();
  public abstract BReadWriteMode getMode();

  /** Stores the value as read and passes it to the parent point's out. */
  public void readOk(BStatusValue v)
  {
    set(readValue, v.newCopy(), null);
    set(status, BStatus.ok, null);
    setString(faultCause, "", null);
    getParentPoint().set("out", v.newCopy());
  }

  public void readFail(String cause)
  {
    set(status, BStatus.fault, null);
    setString(faultCause, cause, null);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProxyExt.class);
}
