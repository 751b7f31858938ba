// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A value made of slots. Each instance holds its own values, made at first use from the frozen
 * slots of its type (complex defaults are copied), plus the dynamic properties added to it.
 */
public abstract class BComplex extends BValue
{
  public static final Type TYPE = Sys.loadType(BComplex.class);

//region Slot definitions

  protected static Property newProperty(int flags, BValue dflt, BFacets facets)
  {
    return new Property(null, flags, dflt, facets, caller());
  }
  protected static Property newProperty(int flags, String dflt, BFacets facets) { return new Property(null, flags, BString.make(dflt), facets, caller()); }
  protected static Property newProperty(int flags, boolean dflt, BFacets facets) { return new Property(null, flags, BBoolean.make(dflt), facets, caller()); }
  protected static Property newProperty(int flags, int dflt, BFacets facets) { return new Property(null, flags, BInteger.make(dflt), facets, caller()); }
  protected static Property newProperty(int flags, double dflt, BFacets facets) { return new Property(null, flags, BDouble.make(dflt), facets, caller()); }

  protected static Action newAction(int flags, BValue parameterDefault, BFacets facets)
  {
    // The parameterDefault argument is dropped here and the action is built without it, unlike the
    // framework, whose action keeps it as its parameter default.
    return new Action(flags, facets, caller());
  }
  protected static Action newAction(int flags, BFacets facets) { return new Action(flags, facets, caller()); }

  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets, caller()); }

  private static Class<?> caller()
  {
    return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass).filter(c -> c != BComplex.class).findFirst().get());
  }

//endregion

//region Tree

  public BComplex getParent() { return parent; }
  public Property getPropertyInParent() { return propInParent; }
  public String getName() { return propInParent == null ? null : propInParent.getName(); }
  /**
   * Only the unescaped slot name is returned, unlike the framework, which also looks at display
   * names set on the parent.
   */
  public String getDisplayName(Context cx) { String n = getName(); return n == null ? null : javax.baja.naming.SlotPath.unescape(n); }

  /** The nearest component at or above this one. */
  BComponent component()
  {
    for (BComplex c = this; c != null; c = c.parent) if (c instanceof BComponent) return (BComponent) c;
    return null;
  }

//endregion

//region Slots

  synchronized List<Slot> slots()
  {
    if (slots == null)
    {
      slots = new ArrayList<>(getType().getFrozenSlots());
      for (Slot s : slots)
      {
        if (s instanceof Property) store((Property) s, ((Property) s).dflt.newCopy());
      }
    }
    return slots;
  }

  void store(Property p, BValue v)
  {
    // A complex value that already has a parent is simply moved under this one, unlike the
    // framework, which throws AlreadyParentedException.
    if (v instanceof BComplex)
    {
      BComplex c = (BComplex) v;
      c.parent = this;
      c.propInParent = p;
    }
    values.put(p.getName(), v);
  }

  public Slot getSlot(String name)
  {
    for (Slot s : slots()) if (s.getName().equals(name)) return s;
    return null;
  }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Property ? (Property) s : null;
  }

  public SlotCursor getProperties()
  {
    List<Slot> ret = new ArrayList<>();
    for (Slot s : slots()) if (s instanceof Property) ret.add(s);
    return new SlotCursor(this, ret);
  }

  public int getFlags(Slot s)
  {
    Integer f = flags.get(s.getName());
    return f != null ? f : s.getFlags();
  }

  public void setFlags(Slot s, int f) { setFlags(s, f, null); }
  public void setFlags(Slot s, int f, Context cx) { flags.put(s.getName(), f); }

  public BFacets getSlotFacets(Slot s) { return s.getFacets(); }

//endregion

//region Values

  public BValue get(Property p)
  {
    slots();
    return values.get(p.getName());
  }

  public BValue get(String name)
  {
    slots();
    return values.get(name);
  }

  public void set(Property p, BValue v) { set(p, v, null); }
  public void set(String name, BValue v) { set(getProperty(name), v, null); }

  /** Stores the value, then tells the nearest component that the property changed. */
  public void set(Property p, BValue v, Context cx)
  {
    Property slot = getProperty(p.getName());
    if (slot == null) throw new IllegalArgumentException("No property " + p + " in " + getType());
    BValue old = get(slot);
    store(slot, v);
    if (old instanceof BComponent && old != v) ((BComponent) old).stop();
    BComponent c = component();
    if (c != null && c.isRunning() && v instanceof BComponent) ((BComponent) v).start(false);
    Property changed = c == this ? slot : c == null ? null : c.childProperty(this);
    if (changed != null) c.call(() -> c.changed(changed, cx));
    if (c == this) c.propertyChanged(slot);
  }

  public String getString(Property p) { return ((BString) get(p)).getString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean) get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public int getInt(Property p) { return ((BInteger) get(p)).getInt(); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public double getDouble(Property p) { return ((BDouble) get(p)).getDouble(); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }

  /** A new instance of the same type holding copies of this one's values and dynamic slots. */
  @Override
  public BValue newCopy()
  {
    BComplex ret = (BComplex) getType().getInstance();
    ret.slots();
    for (Slot s : slots())
    {
      if (!(s instanceof Property)) continue;
      BValue v = get((Property) s).newCopy();
      if (s.isDynamic()) ret.slots().add(s);
      ret.store((Property) s, v);
    }
    ret.flags.putAll(flags);
    return ret;
  }

//endregion

  List<Slot> slots;
  final Map<String, BValue> values = new HashMap<>();
  private final Map<String, Integer> flags = new HashMap<>();
  BComplex parent;
  Property propInParent;
}
