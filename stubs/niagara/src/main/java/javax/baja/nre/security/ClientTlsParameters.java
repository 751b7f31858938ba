// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.nre.security;

import javax.baja.security.crypto.BSslTlsEnum;

public class ClientTlsParameters
{
  public static final ClientTlsParameters DEFAULT = new ClientTlsParameters(BSslTlsEnum.tlsv1_2);

  public ClientTlsParameters(BSslTlsEnum minTlsProtocol) { this(minTlsProtocol, null); }

  public ClientTlsParameters(BSslTlsEnum minTlsProtocol, String alias)
  {
    this.minTlsProtocol = minTlsProtocol;
    this.alias = alias;
  }

  public BSslTlsEnum getMinTlsProtocol() { return minTlsProtocol; }

  private final BSslTlsEnum minTlsProtocol;
  private final String alias;
}
