// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

import javax.baja.sys.Topic;
import javax.baja.ui.list.BList;

/** A text field with a list: a pick from the list becomes the text and fires listActionPerformed. */
public class BTextDropDown extends BWidget
{
  public static final Topic listActionPerformed = newTopic(0, null);

  public BTextDropDown(int columns, boolean editable) { editor = new BTextField("", columns, editable); }

  public BTextField getEditor() { return editor; }
  public BList getList() { return list; }
  public String getText() { return editor.getText(); }
  public void setText(String text) { editor.setText(text); }

  private final BTextField editor;
  private final BList list = new BList()
  {
    protected void picked(Object item)
    {
      BTextDropDown.this.setText(String.valueOf(item));
      BTextDropDown.this.fire(listActionPerformed, null, null);
    }
  };
}
