// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

import javax.baja.sys.Topic;
import javax.baja.ui.text.BTextEditor;

public class BTextField extends BTextEditor
{
  public static final Topic actionPerformed = newTopic(0, null);

  public BTextField(String text, int columns, boolean editable) { this.text = text; }
}
