// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An enum whose ordinals and tags are the class's own public static final fields of its own type,
 * in declaration order; the tag is the name of the first field holding the instance.
 */
public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public String getTag()
  {
    for (Map.Entry<String, ? extends BEnum> e : getRange().tags.entrySet()) if (e.getValue() == this) return e.getKey();
    return String.valueOf(ordinal);
  }

  public BEnumRange getRange()
  {
    if (range == null)
    {
      Map<String, BFrozenEnum> tags = new LinkedHashMap<>();
      for (Field f : getClass().getDeclaredFields())
      {
        int m = f.getModifiers();
        if (!Modifier.isStatic(m) || !Modifier.isPublic(m) || f.getType() != getClass()) continue;
        try
        {
          BFrozenEnum e = (BFrozenEnum) f.get(null);
          if (e != null && !tags.containsValue(e)) tags.put(f.getName(), e);
        }
        catch (IllegalAccessException x)
        {
          throw new IllegalStateException(x);
        }
      }
      range = new BEnumRange(tags);
    }
    return range;
  }

  private final int ordinal;
  private BEnumRange range;
}
