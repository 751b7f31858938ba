// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

/**
 * A frozen slot is a public static final field; its name is the field's name, found lazily from
 * the class that declared it. Slots of the same kind and name are equal.
 */
public abstract class Slot
{
  Slot(String name, int flags, BFacets facets, Class<?> declarer)
  {
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.declarer = declarer;
  }

  public String getName()
  {
    if (name == null) Type.nameSlots(declarer);
    return name;
  }

  public int getFlags() { return flags; }
  public BFacets getFacets() { return facets; }
  public boolean isFrozen() { return declarer != null; }
  public boolean isDynamic() { return declarer == null; }
  public boolean isTopic() { return false; }

  @Override
  public boolean equals(Object o)
  {
    return o != null && o.getClass() == getClass() && ((Slot) o).getName().equals(getName());
  }

  @Override
  public int hashCode() { return getName().hashCode(); }

  @Override
  public String toString() { return getName(); }

  String name;
  final int flags;
  final BFacets facets;
  final Class<?> declarer;
}
