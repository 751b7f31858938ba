// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.naming;

public class BIpHost
{
  public BIpHost(String hostname) { this.hostname = hostname; }
  public String getHostname() { return hostname; }
  private final String hostname;
}
