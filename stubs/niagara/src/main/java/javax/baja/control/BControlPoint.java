// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.control;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A point with an out value of its kind, facets and a proxy extension. */
public abstract class BControlPoint extends BComponent implements BIStatus
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);

  public BFacets getFacets() { return (BFacets) get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }
  public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt) get(proxyExt); }
  public void setProxyExt(BAbstractProxyExt v) { set(proxyExt, v, null); }

  public BStatusValue getOutStatusValue() { return (BStatusValue) get("out"); }
  public BStatus getStatus() { return getOutStatusValue().getStatus(); }

  @Override
  public String toString(Context cx) { return getOutStatusValue().toString(cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BControlPoint.class);
}
