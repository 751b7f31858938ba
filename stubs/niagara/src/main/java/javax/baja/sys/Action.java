// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public class Action extends Slot
{
  Action(int flags, BValue parameterDefault, BFacets facets, Class<?> declarer)
  {
    super(null, flags, facets, declarer);
    this.parameterDefault = parameterDefault;
  }

  public BValue getParameterDefault() { return parameterDefault; }
  @Override public boolean isAction() { return true; }

  final BValue parameterDefault;
}
