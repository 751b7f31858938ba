/*
 * Provides a "links" column for a Workbench manager table, where each row shows a strip of
 * 16-pixel icons and each icon opens a related ord when double-clicked. For each row component,
 * getTargets builds an ordered list of icon and ord pairs. The renderer caches that list in the
 * shared targets table the first time the row is measured or painted. cellDoubleClicked reads the
 * same cached list and turns the click position into an index. That index works only because
 * drawing and hit-testing share the 4-pixel margin and 20-pixel slot layout.
 */
package com.ca.adr.ui;

import com.ca.adr.BCadrObject;
import com.ca.adr.CadrConstants;
import com.ca.adr.point.BCadrProxyExt;
import com.ca.adr.report.BCadrReport;
import com.tridium.ui.theme.Theme;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.baja.control.BPointExtension;
import javax.baja.driver.BDeviceExt;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderModel;

public class Shortcuts extends MgrColumn
{
  public Shortcuts()
  {
    super(Ui.lex("links"), 0);
  }

  public Object get(Object row)
  {
    return row;
  }

  public TableCellRenderer getCellRenderer()
  {
    // The renderer is built once, and folderModel is captured at the same moment. The renderer's
    // background logic depends on that, so folderModel stays null until this method has run.
    if (renderer == null)
    {
      renderer = new CellRenderer();
      MgrModel model = getManager().getModel();
      folderModel = model instanceof FolderModel ? (FolderModel)model : null;
    }
    return renderer;
  }

  void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
  {
    RectGeom rect = table.getCellBounds(row, col);
    BComponent component = table.getComponentAt(row);
    // The list exists only after the renderer has measured or painted this row, so clicks on an
    // unrendered row do nothing.
    Target[] t = (Target[])targets.get(component);
    if (t == null)
      return;
    // each icon occupies a 20 pixel slot after a 4 pixel margin
    int x = (int)(event.getX()-rect.x);
    // Example: a click 50 pixels into the cell gives (50-4)/20 = 2, which is the third icon.
    int i = (x-4)/20;
    if (i < 0 || i >= t.length)
      return;
    BOrd ord = t[i].ord;
    if (ord != null)
    {
      BWbShell shell = table.getManager().getWbShell();
      if (shell != null)
        shell.hyperlink(new HyperlinkInfo(BOrd.make(shell.getActiveOrd(), ord),
                                          event));
    }
  }

  /**
   * The order of the list is the on-screen order and the click index order. Reports get only a
   * property-sheet link, and other BCadrObject rows get a property sheet plus a plain navigation
   * link. Any other component gets its own navigation link, followed by one link per child that is
   * a device extension, proxy extension, point extension or BCadrObject.
   */
  protected Target[] getTargets(BComponent cellValue)
  {
    ArrayList res = new ArrayList();
    if (cellValue instanceof BCadrReport)
    {
      res.add(new Target(propIcn, BOrd.make(cellValue.getNavOrd(), PROP_SHEET)));
    }
    else if (cellValue instanceof BCadrObject)
    {
      res.add(new Target(propIcn, BOrd.make(cellValue.getNavOrd(), PROP_SHEET)));
      res.add(new Target(magIcn, cellValue.getNavOrd()));
    }
    else
    {
      res.add(new Target(magIcn, cellValue.getNavOrd()));
      BComponent[] kids = cellValue.getChildComponents();
      for (BComponent child : kids) {
        BComponent kid = null;
        if (child instanceof BDeviceExt)
          kid = child;
        else if (child instanceof BCadrProxyExt) {
          kid = child;
          BCadrProxyExt ext = (BCadrProxyExt) child;
          BOrd signal = ext.getSignal();
          // A proxy extension with a non-null signal adds a signal icon before its own icon, so it
          // takes two slots.
          if (!signal.isNull())
            res.add(new Target(BImage.make(CadrConstants.icnSgl), signal));
        }
        else if (child instanceof BPointExtension)
          kid = child;
        else if (child instanceof BCadrObject)
          kid = child;
        if (kid != null) {
          BIcon icn = kid.getIcon();
          // A child without its own icon falls back to the generic object image.
          if (icn.isNull())
            res.add(new Target(defIcon, kid.getNavOrd()));
          else
            res.add(new Target(BImage.make(icn), kid.getNavOrd()));
        }
      }
    }
    Target[] ret = new Target[res.size()];
    res.toArray(ret);
    return ret;
  }

  private class CellRenderer extends ComponentTableCellRenderer
  {
    public BBrush getBackground(TableCellRenderer.Cell cell)
    {
      if (folderModel != null)
      {
        BComponent row = (BComponent)cell.value;
        // Rows of the folder type are painted with the grid brush, which sets folders apart from
        // ordinary rows.
        if (row.getType().is(folderModel.getFolderType()))
          return Theme.table().getGridBrush();
      }
      return super.getBackground(cell);
    }

    public double getPreferredCellWidth(TableCellRenderer.Cell cell)
    {
      Target[] t = (Target[])targets.get(cell.value);
      if (t == null)
      {
        t = getTargets((BComponent)cell.value);
        targets.put(cell.value, t);
      }
      // The cell is a 4-pixel margin on each side plus one 20-pixel slot per target; three targets
      // give 68.
      return 4 + t.length * 20 + 4;
    }

    public void paintCell(Graphics g, TableCellRenderer.Cell cell)
    {
      paintCellBackground(g, cell);
      Target[] t = (Target[])targets.get(cell.value);
      if (t == null)
      {
        t = getTargets((BComponent)cell.value);
        targets.put(cell.value, t);
      }
      int len = t.length;
      for (int i = 0; i<len; i++)
        g.drawImage(t[i].icon, 4+i*20, (cell.height-16)/2);
    }

    protected BComponentTable getComponentTable()
    {
      return getManager().getModel().getTable();
    }
  }

  /**
   * Pairs one displayed icon with the ord that double-clicking it opens.
   */
  static class Target
  {
    Target(BImage icon, BOrd ord)
    {
      this.icon = icon;
      this.ord  = ord;
    }

    final BImage icon;
    final BOrd ord;
  }

  static final BBrush bg = BBrush.makeSolid(BColor.white);
  static final BImage defIcon = BImage.make("module://icons/x16/object.png");
  static final BImage magIcn = BImage.make("module://icons/x16/magnifyingGlass.png");
  static final BImage propIcn = BImage.make("module://icons/x16/views/propertySheet.png");

  /**
   * Appended to a component's nav ord, this opens that component in the property sheet view.
   */
  static final String PROP_SHEET  = "view:workbench:PropertySheet";

  FolderModel folderModel;
  TableCellRenderer renderer = null;
  /**
   * Maps each row component to its Target array; the renderer fills it and cellDoubleClicked reads
   * it.
   */
  final Hashtable targets = new Hashtable();
}
