// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.ui;

/** What a command leaves to undo. */
public interface CommandArtifact
{
}
