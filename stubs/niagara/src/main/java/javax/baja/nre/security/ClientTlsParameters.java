// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.nre.security;

import javax.baja.security.crypto.BSslTlsEnum;

public class ClientTlsParameters
{
  public static final ClientTlsParameters DEFAULT = new ClientTlsParameters(BSslTlsEnum.tlsv1_2);

  public ClientTlsParameters(BSslTlsEnum minTlsProtocol) { this(minTlsProtocol, null); }

  /** The alias names a client certificate; the stand-in keeps none, so it is not used. */
  public ClientTlsParameters(BSslTlsEnum minTlsProtocol, String alias)
  {
    this.minTlsProtocol = minTlsProtocol;
  }

  public BSslTlsEnum getMinTlsProtocol() { return minTlsProtocol; }

  private final BSslTlsEnum minTlsProtocol;
}
