// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BConstrainedPane extends BWidget
{
  public void setContent(BWidget content) { put("content", content); }
  public void setMinHeight(double height) {}
  public void setMinWidth(double width) {}
}
