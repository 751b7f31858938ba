// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public abstract class BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObject.class);

  public BIcon getIcon() { return BIcon.NULL; }

  /** Prints the object for the given context; the plain default names the class. */
  public String toString(Context cx) { return super.toString(); }

  @Override
  public String toString() { return toString(null); }

  public boolean equivalent(Object o) { return equals(o); }

  public boolean isNull() { return false; }

  public boolean isComplex() { return this instanceof BComplex; }
  public BComplex asComplex() { return (BComplex) this; }
  public BComponent asComponent() { return (BComponent) this; }
}
