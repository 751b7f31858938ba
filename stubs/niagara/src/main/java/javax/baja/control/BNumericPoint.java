// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.BINumeric;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericPoint extends BControlPoint implements BINumeric
{
  public static final Property out = newProperty(1, new BStatusNumeric(), null);

  public double getNumeric() { return ((BStatusNumeric) get(out)).getNumeric(); }
  public BFacets getNumericFacets() { return getFacets(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericPoint.class);
}
