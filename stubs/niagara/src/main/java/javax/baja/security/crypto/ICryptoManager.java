// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.security.crypto;

import javax.baja.nre.security.ClientTlsParameters;
import javax.net.SocketFactory;

public interface ICryptoManager
{
  SocketFactory getClientSocketFactory(ClientTlsParameters params);
  SocketFactory getClientSocketFactory(BSslTlsEnum minProtocol);
}
