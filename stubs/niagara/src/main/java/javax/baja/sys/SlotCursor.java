// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.util.List;

public class SlotCursor
{
  SlotCursor(BComplex owner, List<Slot> slots)
  {
    this.owner = owner;
    this.slots = slots;
  }

  public boolean next() { return ++ix < slots.size(); }
  public Slot slot() { return slots.get(ix); }
  public Property property() { return (Property) slot(); }
  public BValue get() { return owner.get(property()); }

  private final BComplex owner;
  private final List<Slot> slots;
  private int ix = -1;
}
