// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

import java.util.function.ToIntBiFunction;

import javax.baja.gx.BImage;

/**
 * No user is there to ask: unless a user is set, every dialog answers OK (1) at once, leaving its
 * content as it was given. A user set here is given each dialog's title and content, may change
 * the content as a user would, and answers the button.
 */
public final class BDialog
{
  public static final BImage ERROR_ICON = BImage.make("module://icons/x32/error.png");

  public static ToIntBiFunction<String, Object> user;

  public static int open(BWidget owner, String title, Object content, int buttons)
  {
    return user == null ? 1 : user.applyAsInt(title, content);
  }

  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon, Object details)
  {
    return open(owner, title, content, buttons);
  }
}
