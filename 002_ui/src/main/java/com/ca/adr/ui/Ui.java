/*
 * Groups the static UI helpers of this package: error dialogs, hyperlink commands, lexicon lookups
 * with a readable fallback, border and tool-button styling, and shared event, interval and signal
 * images. Text comes from the lexicon of the module that contains BCadrEvent.
 */
package com.ca.adr.ui;

import com.ca.adr.CadrConstants;
import com.ca.adr.event.BCadrEvent;
import com.ca.adr.util.Strings;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

class Ui implements CadrConstants
{
  static void errDialog(BWidget parent, String message, Throwable err)
  {
    BDialog.open(parent, "Error", message, 1, 
                 BDialog.ERROR_ICON, err);  
  }

  static Command hyperlink(BWidget owner, String label, BIcon icon, BOrd o)
  { return new HyperlinkCommand(owner, label, BImage.make(icon), o); }

  /**
   * When the lexicon has no text, empty text or just echoes the key, the label is derived from the
   * key instead. Anything up to the last dot is dropped first, so "a.b" becomes "b" before
   * Strings.toFriendly runs. A key that starts with a dot keeps that dot, because idx must be
   * greater than 0.
   */
  static String lex(String key)
  { 
    String ret = lex.getText(key);
    if (ret == null || ret.length() == 0 || ret.equals(key))
    {
      int idx = key.lastIndexOf('.');
      if (idx > 0) key = key.substring(idx+1);
      ret = Strings.toFriendly(key);
    }
    return ret;
  }

  /**
   * When invoked, it hyperlinks the owner's shell to a fixed ord. It assumes the owner sits in a
   * Workbench shell, since the cast would fail otherwise.
   */
  private static class HyperlinkCommand extends Command 
  {
    HyperlinkCommand(BWidget owner, String label, BImage icon, BOrd ord) 
    { 
      super(owner, label, icon, null, null);
      this.ord = ord;
    }
  
    public CommandArtifact doInvoke() 
    {
      BWbShell shell  = (BWbShell)getOwner().getShell();
      shell.hyperlink(ord);
      // No artifact is returned, so the navigation leaves nothing behind to undo.
      return null;
    }
    
    final BOrd ord;
  }


  static BBorderPane style(BBorderPane pane)
  {
    final BBorder border = BBorder.make(1);
    pane.setBorder(border);
    return pane;
  }

  /**
   * Each true side gets a 1-pixel border with style 1 and the default brush, and each false side
   * gets width 0, style 0 and the null brush. For example, style(p, true, false, false, false)
   * draws only a top line.
   */
  static BBorderPane style(BBorderPane pane, 
                           boolean top, boolean right,
                           boolean bottom, boolean left)
  {
    final int styled     = 1;
    final int unstyled   = 0;
    final BBrush brush   = BBrush.DEFAULT;
    final BBrush nobrush = BBrush.NULL;
    final BBorder border = BBorder.make(
      top    ? 1 : 0, top    ? styled : unstyled, top    ? brush : nobrush,
      right  ? 1 : 0, right  ? styled : unstyled, right  ? brush : nobrush,
      bottom ? 1 : 0, bottom ? styled : unstyled, bottom ? brush : nobrush,
      left   ? 1 : 0, left   ? styled : unstyled, left   ? brush : nobrush);
    
    pane.setBorder(border);
    return pane;
  }
  static BButton makeToolButton(Command cmd)
  {
    return style(new BButton(cmd));
  }

  static BButton style(BButton button)
  {
    button.setButtonStyle(BButtonStyle.toolBar);
    // An image brush made from the null image replaces the button's default background, which
    // leaves only the toolbar-style look.
    button.setBackground(BBrush.makeImage(BImage.NULL));
    return button;
  }

  public static final BImage imgEvt       = BImage.make(icnEvt);
  public static final BImage imgIvl       = BImage.make(icnIvl);
  public static final BImage imgSgl       = BImage.make(icnSgl);

  private static final Lexicon lex = Lexicon.make(BCadrEvent.class);
}
