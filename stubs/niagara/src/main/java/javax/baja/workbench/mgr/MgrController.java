// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbEditor;

/**
 * The manager's commands. New offers the new types in a drop-down (the first one picked) and adds
 * one component of the type picked under the loaded one. Add does the same for each discovered
 * row picked in the learn pane, offering its learn types, filling the new component's row from it
 * and saving the cells through their columns; Match fills the one table row picked from the one
 * discovered row picked, where the learn pane says it is matchable. Edit hands each editable
 * column's editor on the selected rows to the dialog (an array by column index, null where a
 * column has none), then saves the cells whose value the user changed.
 */
public class MgrController
{
  public MgrController(BAbstractManager manager)
  {
    this.manager = manager;
    newCommand = new MgrCommand(manager)
    {
      public CommandArtifact doInvoke() throws Exception { return doNew(); }
    };
    edit = new MgrCommand(manager)
    {
      public CommandArtifact doInvoke() throws Exception { return doEdit(); }
    };
    add = new MgrCommand(manager)
    {
      public CommandArtifact doInvoke() throws Exception { return doAdd(); }
    };
    match = new MgrCommand(manager)
    {
      public CommandArtifact doInvoke() throws Exception { return doMatch(); }
    };
  }

  public BAbstractManager getManager() { return manager; }

  /** Edits the row clicked. */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
  {
    table.select(row);
    try
    {
      edit.invoke();
    }
    catch (Exception x)
    {
      throw new IllegalStateException(x);
    }
  }

  CommandArtifact doNew() throws Exception
  {
    MgrModel model = manager.getModel();
    MgrTypeInfo type = pick("New", model.getNewTypes());
    if (type == null) return null;
    add(type.getType().getTypeName(), model.newInstance(type));
    return null;
  }

  CommandArtifact doAdd() throws Exception
  {
    MgrModel model = manager.getModel();
    MgrLearn learn = manager.getLearn();
    for (Object discovered : learn.getSelectedObjects())
    {
      MgrTypeInfo type = pick("Add", learn.toTypes(discovered));
      if (type == null) return null;
      BComponent c = model.newInstance(type);
      MgrEditRow row = new MgrEditRow(c, model);
      learn.toRow(discovered, row);
      save(row);
      add(row.getName(), c);
    }
    return null;
  }

  CommandArtifact doMatch() throws Exception
  {
    MgrLearn learn = manager.getLearn();
    Object[] discovered = learn.getSelectedObjects();
    BComponent[] sel = manager.getModel().getTable().getSelectedComponents();
    if (discovered.length != 1 || sel.length != 1 || !learn.isMatchable(discovered[0], sel[0])) return null;
    MgrEditRow row = new MgrEditRow(sel[0], manager.getModel());
    learn.toRow(discovered[0], row);
    save(row);
    return null;
  }

  /** The type the user picks from a drop-down of the types (the first one picked), or null. */
  private MgrTypeInfo pick(String title, MgrTypeInfo[] types)
  {
    if (types.length == 0) return null;
    BListDropDown dropDown = new BListDropDown();
    for (MgrTypeInfo t : types) dropDown.getList().addItem(t);
    dropDown.getList().setSelectedIndex(0);
    return BDialog.open(manager, title, dropDown, 3) == 1 ? (MgrTypeInfo) dropDown.getSelectedItem() : null;
  }

  /** Adds the component under the loaded one by the name, numbered where the name is taken. */
  private void add(String name, BComponent c)
  {
    BComponent parent = manager.getCurrentValue().asComponent();
    String n = name;
    for (int i = 1; parent.getSlot(n) != null; i++) n = name + i;
    parent.add(n, c);
  }

  /** Saves each filled cell of the row through its column. */
  private void save(MgrEditRow row)
  {
    MgrColumn[] cols = manager.getModel().getColumns();
    for (int c = 0; c < cols.length; c++) if (row.getCell(c) != null) cols[c].save(row, row.getCell(c), null);
  }

  CommandArtifact doEdit() throws Exception
  {
    MgrModel model = manager.getModel();
    MgrColumn[] cols = model.getColumns();
    BComponent[] sel = model.getTable().getSelectedComponents();
    if (sel.length == 0) return null;
    MgrEditRow[] rows = new MgrEditRow[sel.length];
    for (int i = 0; i < rows.length; i++) rows[i] = new MgrEditRow(sel[i], model);
    BWbEditor[] editors = new BWbEditor[cols.length];
    for (int c = 0; c < cols.length; c++)
    {
      if ((cols[c].getFlags() & 1) == 0) continue;
      for (MgrEditRow row : rows) row.setCell(c, cols[c].load(row));
      editors[c] = cols[c].toEditor(rows, c, null);
    }
    if (BDialog.open(manager, "Edit", editors, 3) != 1) return null;
    for (int c = 0; c < cols.length; c++)
    {
      if (editors[c] == null) continue;
      cols[c].fromEditor(rows, c, editors[c]);
      for (MgrEditRow row : rows)
      {
        BValue v = row.getCell(c);
        if (!v.equivalent(cols[c].get(row.getTarget()))) cols[c].save(row, v, null);
      }
    }
    return null;
  }

  /** Flags say where the command is offered (menu 1, tool bar 2, action bar 4); 0 is nowhere. */
  public static class MgrCommand extends Command
  {
    public MgrCommand(BWidget owner) { super(owner, null, null, null, null); }

    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }

    private int flags = 7;
  }

  public final MgrCommand newCommand;
  public final MgrCommand edit;
  public final MgrCommand add;
  public final MgrCommand match;
  private final BAbstractManager manager;
}
