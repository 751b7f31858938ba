// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Topic;
import javax.baja.workbench.BWbShell;

/**
 * A widget only holds state: its child widgets, text, lists, selections, whether it is enabled.
 * Nothing is painted, so look and layout settings are not kept.
 */
public class BWidget extends BComponent
{
  /** The shell the widget sits in, or null. */
  public BWidget getShell()
  {
    for (BComplex c = this; c != null; c = c.getParent()) if (c instanceof BWbShell) return (BWidget) c;
    return null;
  }

  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  /** Runs the action on this widget each time the source fires the topic. */
  public void linkTo(BComponent source, Topic topic, Action action)
  {
    new Subscriber()
    {
      public void event(BComponentEvent e) { if (e.getSlot().equals(topic)) invoke(action, e.getValue()); }
    }.subscribe(source);
  }

  /** Sets the named child widget, adding it the first time. */
  protected void put(String name, BWidget child)
  {
    if (get(name) == null) add(name, child);
    else set(name, child);
  }

  private boolean enabled = true;
}
