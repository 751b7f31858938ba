// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** A column: get(row) gives the cell's value, toDisplayString its text. Flags: editable 1, unseen 2. */
public class MgrColumn
{
  public MgrColumn(String name, int flags)
  {
    this.name = name;
    this.flags = flags;
  }

  public String getDisplayName(Context cx) { return name; }
  public int getFlags() { return flags; }
  public BAbstractManager getManager() { return manager; }

  public Object get(Object row) { return null; }

  public String toDisplayString(Object row, Object value, Context cx)
  {
    if (value == null) return "";
    return value instanceof BObject ? ((BObject) value).toString(cx) : value.toString();
  }

  /** The cell a row being edited starts with: a copy of the target's value. */
  public BValue load(MgrEditRow row)
  {
    Object v = get(row.getTarget());
    return v instanceof BValue ? ((BValue) v).newCopy() : null;
  }

  /** A field editor on the first row's cell, or null where that cell is empty. */
  public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor editor)
  {
    BValue v = rows[0].getCell(colIndex);
    if (v == null) return null;
    BWbEditor fe = editor != null ? editor : BWbFieldEditor.makeFor(v, BFacets.NULL);
    fe.loadValue(v.newCopy(), null);
    return fe;
  }

  /** The editor's value back into each row's cell. */
  public void fromEditor(MgrEditRow[] rows, int colIndex, BWbEditor editor) throws Exception
  {
    BValue v = (BValue) editor.saveValue();
    for (MgrEditRow row : rows) row.setCell(colIndex, v.newCopy());
  }

  /** Writes an edited cell to the row's component; a column with no property writes nothing. */
  public void save(MgrEditRow row, BValue value, Context cx) {}

  public TableCellRenderer getCellRenderer() { return DEFAULT_RENDERER; }

  private static final TableCellRenderer DEFAULT_RENDERER = new TableCellRenderer() {};

  static MgrColumn[] of(MgrColumn[] cols, BAbstractManager manager)
  {
    for (MgrColumn c : cols) c.manager = manager;
    return cols;
  }

  private final String name;
  private final int flags;
  private BAbstractManager manager;

  public static class Name extends MgrColumn
  {
    public Name() { this(0); }
    public Name(int flags) { super("Name", flags); }
    public Object get(Object row) { return ((BComplex) row).getDisplayName(null); }
  }

  public static class Type extends MgrColumn
  {
    public Type() { this(0); }
    public Type(int flags) { super("Type", flags); }
    public Object get(Object row) { return ((BObject) row).getType(); }
  }

  public static class ToString extends MgrColumn
  {
    public ToString(String name, int flags) { super(name, flags); }
    public Object get(Object row) { return ((BObject) row).toString(null); }
  }

  public static class Path extends MgrColumn
  {
    public Path(int flags) { super("Path", flags); }
    public Object get(Object row) { return ((BComponent) row).toPathString(); }
  }

  public static class Prop extends PropPath
  {
    public Prop(Property prop) { this(prop, 0); }
    public Prop(Property prop, int flags) { super(new Property[] { prop }, flags); }
  }

  /** The value at the end of the property path, or null where the path breaks off. */
  public static class PropPath extends MgrColumn
  {
    public PropPath(Property[] path, int flags)
    {
      super(path[path.length - 1].getName(), flags);
      this.path = path;
    }

    public Object get(Object row)
    {
      Object v = row;
      for (Property p : path) v = v instanceof BComplex ? ((BComplex) v).get(p) : null;
      return v;
    }

    public void save(MgrEditRow row, BValue value, Context cx)
    {
      BComplex c = row.getTarget();
      for (int i = 0; i < path.length - 1; i++) c = (BComplex) c.get(path[i]);
      c.set(path[path.length - 1], value, cx);
    }

    private final Property[] path;
  }
}
