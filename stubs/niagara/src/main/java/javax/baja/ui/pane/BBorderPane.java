// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.pane;

import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

public class BBorderPane extends BWidget
{
  public BBorderPane(BWidget content, double top, double right, double bottom, double left) { put("content", content); }

  public void setBorder(BBorder border) {}
}
