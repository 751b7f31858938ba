// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public class BComponentEvent
{
  BComponentEvent(BComponent source, Slot slot, BValue value)
  {
    this.source = source;
    this.slot = slot;
    this.value = value;
  }

  public BComponent getSourceComponent() { return source; }
  public Slot getSlot() { return slot; }
  public BValue getValue() { return value; }

  private final BComponent source;
  private final Slot slot;
  private final BValue value;
}
