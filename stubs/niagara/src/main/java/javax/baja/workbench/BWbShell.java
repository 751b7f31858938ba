// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench;

import java.util.HashMap;
import java.util.Map;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BValue;
import javax.baja.ui.BWidget;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrState;

/**
 * The window views open in. A manager left for another view keeps its state, which the next
 * manager of its class opened here is given after loading. An ord opened with no view named is
 * opened in the view registered on its target's type, else in a property sheet. A hyperlink is
 * recorded and followed the same way; a link that names the property sheet opens its target in
 * one, and a link that names another view is only recorded.
 */
public class BWbShell extends BWidget
{
  /** Opens the view on the ord's target, as the user does. */
  public void open(BWbEditor view, BOrd ord)
  {
    BValue old = get("view");
    if (old instanceof BAbstractManager) states.put(old.getClass(), ((BAbstractManager) old).saveState());
    active = ord;
    put("view", view);
    view.loadValue(ord.get(), null);
    MgrState state = states.get(view.getClass());
    if (state != null) ((BAbstractManager) view).restoreState(state);
  }

  public void open(BOrd ord)
  {
    BWbEditor view = WbRegistry.make("view", ord.get());
    open(view != null ? view : new BPropertySheet(), ord);
  }

  public BOrd getActiveOrd() { return active; }
  public OrdTarget getActiveOrdTarget() { return active.resolve(); }

  public void hyperlink(BOrd ord)
  {
    lastHyperlink = ord;
    String s = ord.toString();
    if (s.endsWith(SHEET)) open(new BPropertySheet(), BOrd.make(s.substring(0, s.length() - SHEET.length())));
    else if (!s.contains("|view:")) open(ord);
  }

  public void hyperlink(HyperlinkInfo info) { hyperlink(info.getOrd()); }
  public BOrd getLastHyperlink() { return lastHyperlink; }

  private static final String SHEET = "|view:workbench:PropertySheet";

  private BOrd active;
  private BOrd lastHyperlink;
  private final Map<Class<?>, MgrState> states = new HashMap<>();
}
