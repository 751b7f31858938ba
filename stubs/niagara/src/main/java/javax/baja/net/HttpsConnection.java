// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.net;

import java.net.HttpURLConnection;

import javax.baja.naming.BIpHost;
import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** An HTTPS request through the given socket factory. */
public class HttpsConnection extends HttpConnection
{
  public HttpsConnection(BIpHost host, int port, String uri, SocketFactory factory)
  {
    super("https", host, port, uri);
    this.factory = factory;
  }

  @Override
  void prepare(HttpURLConnection c) { ((HttpsURLConnection) c).setSSLSocketFactory((SSLSocketFactory) factory); }

  private final SocketFactory factory;
}
