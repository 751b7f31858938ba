// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.text;

import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;

/** Holds a text; setting a new one is an edit and fires textModified. */
public class BTextEditor extends BWidget
{
  public static final Topic textModified = newTopic(0, null);

  public String getText() { return text; }

  public void setText(String text)
  {
    if (text.equals(this.text)) return;
    this.text = text;
    fire(textModified, null, null);
  }

  protected String text = "";
}
