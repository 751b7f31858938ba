// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

import javax.baja.sys.Topic;
import javax.baja.ui.list.BList;

/** A pick from its list fires listActionPerformed. */
public class BListDropDown extends BWidget
{
  public static final Topic listActionPerformed = newTopic(0, null);

  public BList getList() { return list; }
  public int getSelectedIndex() { return list.getSelectedIndex(); }
  public Object getSelectedItem() { return list.getSelectedItem(); }

  private final BList list = new BList()
  {
    protected void picked(Object item) { BListDropDown.this.fire(listActionPerformed, null, null); }
  };
}
