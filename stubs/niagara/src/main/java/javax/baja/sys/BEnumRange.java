// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.util.Map;

public final class BEnumRange extends BSimple
{
  BEnumRange(Map<String, ? extends BEnum> tags) { this.tags = tags; }

  public BEnum get(int ordinal, boolean dynamic)
  {
    for (BEnum e : tags.values()) if (e.getOrdinal() == ordinal) return e;
    if (dynamic) return BDynamicEnum.make(ordinal);
    throw new IllegalArgumentException("No ordinal " + ordinal);
  }

  public BEnum get(String tag)
  {
    BEnum e = tags.get(tag);
    if (e == null) throw new IllegalArgumentException("No tag " + tag);
    return e;
  }

  public int[] getOrdinals() { return tags.values().stream().mapToInt(BEnum::getOrdinal).toArray(); }

  public String getTag(int ordinal) { return get(ordinal, true).getTag(); }

  @Override
  public String toString(Context cx)
  {
    java.util.StringJoiner j = new java.util.StringJoiner(",", "{", "}");
    for (BEnum e : tags.values()) j.add(e.getOrdinal() + "=" + e.getTag());
    return j.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumRange.class);
  final Map<String, ? extends BEnum> tags;
}
