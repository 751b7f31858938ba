// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.pane;

import javax.baja.sys.BComponent;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

/** Its cells are the widgets added to it, row by row. */
public class BGridPane extends BWidget
{
  public BGridPane(int columns) {}

  public void removeAll() { for (BComponent c : getChildComponents()) remove(c.getPropertyInParent()); }

  public void setHalign(BHalign halign) {}
  public void setValign(BValign valign) {}
  public void setRowGap(double gap) {}
}
