// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

/** An action held as a slot value; it runs through its own invoke. */
public abstract class BAction extends BComplex
{
  public abstract BValue getParameterDefault();
  public abstract Type getParameterType();
  public abstract Type getReturnType();
  public abstract BValue invoke(BComponent target, BValue arg);
}
