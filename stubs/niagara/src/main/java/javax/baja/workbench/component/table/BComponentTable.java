// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.component.table;

import javax.baja.ui.BWidget;

/** A table whose rows are components. */
public class BComponentTable extends BWidget
{
}
