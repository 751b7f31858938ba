// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

import javax.baja.gx.BImage;

/**
 * No user is there to ask: every dialog answers OK (1) at once, leaving its content as it was
 * given.
 */
public final class BDialog
{
  public static final BImage ERROR_ICON = BImage.make("module://icons/x32/error.png");

  public static int open(BWidget owner, String title, Object content, int buttons) { return 1; }

  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon, Object details)
  {
    return 1;
  }
}
