// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public abstract class BValue extends BObject
{
  /** Simples are immutable and return themselves; complexes copy their slots. */
  public BValue newCopy() { return this; }
}
