// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

import javax.baja.gx.BImage;

public class Command
{
  public Command(BWidget owner, String label, BImage icon, Object accelerator, String description)
  {
    this.owner = owner;
  }

  public BWidget getOwner() { return owner; }

  /** Runs doInvoke. */
  public CommandArtifact invoke() throws Exception { return doInvoke(); }

  public CommandArtifact doInvoke() throws Exception { return null; }

  private final BWidget owner;
}
