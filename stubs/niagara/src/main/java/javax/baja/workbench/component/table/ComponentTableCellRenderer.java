// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.component.table;

import javax.baja.ui.table.TableCellRenderer;

public abstract class ComponentTableCellRenderer extends TableCellRenderer
{
  protected abstract BComponentTable getComponentTable();
}
