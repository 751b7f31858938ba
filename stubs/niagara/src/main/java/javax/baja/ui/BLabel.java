// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

public class BLabel extends BWidget
{
  public BLabel(String text) { this.text = text; }

  private final String text;
}
