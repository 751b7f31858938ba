// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

/** What a manager keeps while the user is away from it; the base keeps nothing. */
public class MgrState
{
  protected void saveForType(BAbstractManager manager) {}
  protected void restoreForType(BAbstractManager manager) {}
}
