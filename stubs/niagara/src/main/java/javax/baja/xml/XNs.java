// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.xml;

/** A namespace: its prefix and uri. */
public class XNs
{
  public XNs(String prefix, String uri)
  {
    this.prefix = prefix;
    this.uri = uri;
  }

  public final String prefix;
  public final String uri;
}
