// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.security.crypto;

import javax.baja.nre.security.ClientTlsParameters;
import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/** Gives the JDK's default SSLSocketFactory. */
public final class CertManagerFactory
{
  private CertManagerFactory() {}

  public static ICryptoManager getInstance()
  {
    return new ICryptoManager()
    {
      public SocketFactory getClientSocketFactory(ClientTlsParameters params) { return SSLSocketFactory.getDefault(); }
      public SocketFactory getClientSocketFactory(BSslTlsEnum minProtocol) { return SSLSocketFactory.getDefault(); }
    };
  }
}
