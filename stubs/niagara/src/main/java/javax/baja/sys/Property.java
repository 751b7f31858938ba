// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public class Property extends Slot
{
  Property(String name, int flags, BValue dflt, BFacets facets, Class<?> declarer)
  {
    super(name, flags, facets, declarer);
    this.dflt = dflt;
  }

  public Type getType() { return dflt.getType(); }

  final BValue dflt;
}
