// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The type of a BObject class. Its frozen slots are the public static final Property, Action
 * and Topic fields of the class and its superclasses, read at first use; a subclass field with
 * the name of an inherited one replaces it in place.
 */
public class Type
{
  Type(Class<?> cls) { this.cls = cls; }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }
  public String getTypeName() { return cls.getSimpleName().replaceFirst("^B(?=[A-Z])", ""); }
  public BModule getModule() { return BModule.of(cls); }

  public BObject getInstance()
  {
    try
    {
      return (BObject) cls.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException x)
    {
      throw new IllegalStateException("Cannot make " + cls.getName(), x);
    }
  }

  @Override
  public String toString() { return getModule().getModuleName() + ":" + getTypeName(); }

  synchronized List<Slot> getFrozenSlots()
  {
    if (slots == null)
    {
      List<Slot> list = new ArrayList<>();
      List<Class<?>> chain = new ArrayList<>();
      for (Class<?> c = cls; c != null; c = c.getSuperclass()) chain.add(0, c);
      for (Class<?> c : chain)
      {
        for (Slot s : nameSlots(c))
        {
          int ix = list.indexOf(s);
          if (ix >= 0) list.set(ix, s);
          else list.add(s);
        }
      }
      slots = list;
    }
    return slots;
  }

  /** Gives each slot field declared by c its field name, and returns them in order. */
  static List<Slot> nameSlots(Class<?> c)
  {
    List<Slot> ret = new ArrayList<>();
    for (Field f : c.getDeclaredFields())
    {
      int m = f.getModifiers();
      if (!Modifier.isStatic(m) || !Modifier.isFinal(m) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot s = (Slot) f.get(null);
        if (s == null || s.declarer != c) continue;
        if (s.name == null) s.name = f.getName();
        ret.add(s);
      }
      catch (IllegalAccessException x)
      {
        throw new IllegalStateException(x);
      }
    }
    return ret;
  }

  final Class<?> cls;
  private List<Slot> slots;
}
