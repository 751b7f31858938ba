// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;

import javax.baja.ui.BWidget;

/** A list of items with one selected; selecting an item is a pick, which picked() hears. */
public class BList extends BWidget
{
  public void addItem(Object item) { items.add(item); }
  public int indexOfItem(Object item) { return items.indexOf(item); }
  public int getSelectedIndex() { return selected; }
  public Object getSelectedItem() { return selected < 0 ? null : items.get(selected); }

  public void setSelectedItem(Object item)
  {
    selected = items.indexOf(item);
    if (selected >= 0) picked(item);
  }

  public void setSelectedIndex(int index) { setSelectedItem(items.get(index)); }

  protected void picked(Object item) {}

  private final List<Object> items = new ArrayList<>();
  private int selected = -1;
}
