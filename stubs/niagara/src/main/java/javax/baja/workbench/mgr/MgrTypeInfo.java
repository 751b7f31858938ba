// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import javax.baja.sys.BValue;
import javax.baja.sys.Type;

/** A type the manager can make. */
public class MgrTypeInfo
{
  public static MgrTypeInfo make(Type type) { return new MgrTypeInfo(type); }
  private MgrTypeInfo(Type type) { this.type = type; }

  public Type getType() { return type; }
  public BValue newInstance() { return (BValue) type.getInstance(); }

  private final Type type;
}
