// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

/** Its children are the widgets added to it. */
public class BFlowPane extends BWidget
{
  public BFlowPane(BHalign halign) {}
}
