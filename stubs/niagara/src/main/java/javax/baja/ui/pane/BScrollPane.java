// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BScrollPane extends BWidget
{
  public BScrollPane(BWidget content) { put("content", content); }
}
