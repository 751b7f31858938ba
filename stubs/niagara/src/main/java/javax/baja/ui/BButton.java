// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.ui.enums.BButtonStyle;

/** Holds its command; pressing it is getCommand().invoke(). */
public class BButton extends BWidget
{
  public BButton(Command command) { this.command = command; }
  public BButton(Command command, boolean showLabel, boolean showIcon) { this(command); }

  public Command getCommand() { return command; }

  public void setButtonStyle(BButtonStyle style) {}
  public void setBackground(BBrush brush) {}

  private final Command command;
}
