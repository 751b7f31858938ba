// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

/** The rows are the loaded component's children whose type is one of getIncludeTypes(). */
public abstract class MgrModel
{
  public MgrModel(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  public abstract Type[] getIncludeTypes();
  protected abstract MgrColumn[] makeColumns();

  public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[0]; }

  public BComponent newInstance(MgrTypeInfo type) throws Exception { return (BComponent) type.newInstance(); }

  public MgrColumn[] getColumns()
  {
    if (columns == null) columns = MgrColumn.of(makeColumns(), manager);
    return columns;
  }

  public BComponent[] getRows()
  {
    List<BComponent> ret = new ArrayList<>();
    for (BComponent c : manager.getCurrentValue().asComponent().getChildComponents())
    {
      for (Type t : getIncludeTypes())
      {
        if (c.getType().is(t))
        {
          ret.add(c);
          break;
        }
      }
    }
    return ret.toArray(new BComponent[0]);
  }

  public BMgrTable getTable()
  {
    if (table == null) table = new BMgrTable(this);
    return table;
  }

  private final BAbstractManager manager;
  private MgrColumn[] columns;
  private BMgrTable table;
}
