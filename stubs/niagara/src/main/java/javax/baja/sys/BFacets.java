// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An immutable map of names to values. */
public final class BFacets extends BSimple implements Context
{
  public static final BFacets NULL = new BFacets(Collections.emptyMap());

  public static BFacets make(String key, BObject value) { return make(NULL, key, value); }

  public static BFacets make(BFacets base, String key, BObject value)
  {
    Map<String, BObject> m = new LinkedHashMap<>(base == null ? NULL.map : base.map);
    m.put(key, value);
    return new BFacets(m);
  }

  /** Merges a and b; b wins. */
  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> m = new LinkedHashMap<>(a == null ? NULL.map : a.map);
    if (b != null) m.putAll(b.map);
    return new BFacets(m);
  }

  public static BFacets makeBoolean(String trueText, String falseText)
  {
    return make(make("trueText", BString.make(trueText)), make("falseText", BString.make(falseText)));
  }

  private BFacets(Map<String, BObject> map) { this.map = Collections.unmodifiableMap(map); }

  public BObject get(String key) { return map.get(key); }

  public String gets(String key, String dflt)
  {
    BObject v = map.get(key);
    return v == null ? dflt : v.toString();
  }

  public int geti(String key, int dflt)
  {
    BObject v = map.get(key);
    return v instanceof BInteger ? ((BInteger) v).getInt() : dflt;
  }

  public boolean isNull() { return map.isEmpty(); }

  @Override public boolean equals(Object o) { return o instanceof BFacets && ((BFacets) o).map.equals(map); }
  @Override public int hashCode() { return map.hashCode(); }
  @Override public String toString(Context cx) { return map.toString(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacets.class);
  private final Map<String, BObject> map;
}
