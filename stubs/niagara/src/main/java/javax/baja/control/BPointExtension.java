// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.control;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BPointExtension extends BComponent
{
  /** The control point holding this extension. */
  public BControlPoint getParentPoint() { return (BControlPoint) getParent(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointExtension.class);
}
