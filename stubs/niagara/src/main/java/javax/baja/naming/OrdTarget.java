// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public class OrdTarget
{
  OrdTarget(BObject target) { this.target = target; }

  public BObject get() { return target; }
  public BComponent getComponent() { return target instanceof BComponent ? (BComponent) target : null; }

  private final BObject target;
}
