// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane extends BWidget
{
  public void setTop(BWidget top) { put("top", top); }
  public void setCenter(BWidget center) { put("center", center); }
}
