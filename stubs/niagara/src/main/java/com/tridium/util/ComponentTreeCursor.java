// Stand-in of the station framework (javax.baja), written from the project's callers.
package com.tridium.util;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

/** Walks every component under a root, depth first. */
public class ComponentTreeCursor
{
  public ComponentTreeCursor(BComponent root, Type type, Context cx)
  {
    collect(root);
  }

  private void collect(BComponent c)
  {
    for (BComponent k : c.getChildComponents())
    {
      list.add(k);
      collect(k);
    }
  }

  /** Moves to the next component that is an instance of cls. */
  public boolean next(Class<?> cls)
  {
    while (++ix < list.size()) if (cls.isInstance(list.get(ix))) return true;
    return false;
  }

  public BComponent get() { return list.get(ix); }

  private final List<BComponent> list = new ArrayList<>();
  private int ix = -1;
}
