// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;

/**
 * The manager's commands. New adds one component of the first new type (the dialog's choice when
 * nobody picks) under the loaded one. Edit loads the selected rows' editable cells for the edit
 * dialog; with no user to change a cell, nothing is saved.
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
    MgrTypeInfo[] types = model.getNewTypes();
    if (types.length == 0 || BDialog.open(manager, "New", types, 3) != 1) return null;
    BComponent parent = manager.getCurrentValue().asComponent();
    String name = types[0].getType().getTypeName();
    String n = name;
    for (int i = 1; parent.getSlot(n) != null; i++) n = name + i;
    parent.add(n, model.newInstance(types[0]));
    return null;
  }

  CommandArtifact doEdit()
  {
    MgrModel model = manager.getModel();
    MgrColumn[] cols = model.getColumns();
    BComponent[] sel = model.getTable().getSelectedComponents();
    MgrEditRow[] rows = new MgrEditRow[sel.length];
    for (int i = 0; i < rows.length; i++)
    {
      rows[i] = new MgrEditRow(sel[i], model);
      for (int c = 0; c < cols.length; c++) if ((cols[c].getFlags() & 1) != 0) rows[i].setCell(c, cols[c].load(rows[i]));
    }
    BDialog.open(manager, "Edit", rows, 3);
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
  private final BAbstractManager manager;
}
