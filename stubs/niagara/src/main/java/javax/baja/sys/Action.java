// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public class Action extends Slot
{
  Action(int flags, BFacets facets, Class<?> declarer) { super(null, flags, facets, declarer); }
}
