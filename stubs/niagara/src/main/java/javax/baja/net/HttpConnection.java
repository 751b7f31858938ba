// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.naming.BIpHost;

/** An HTTP request handed to the JDK's HttpURLConnection. */
public class HttpConnection
{
  public HttpConnection(BIpHost host, int port, String uri)
  {
    this.scheme = "http";
    this.host = host;
    this.port = port;
    this.uri = uri;
  }

  HttpConnection(String scheme, BIpHost host, int port, String uri)
  {
    this.scheme = scheme;
    this.host = host;
    this.port = port;
    this.uri = uri;
  }

  public void setRequestMethod(String method) { this.method = method; }
  public void setRequestHeader(String name, String value) { headers.put(name, value); }
  public void setRequestHeader(String name, int value) { headers.put(name, String.valueOf(value)); }

  /** Sends the request with a body of len bytes and returns the response code. */
  public int connect(int len, InputStream body) throws Exception
  {
    conn = (HttpURLConnection) new URL(scheme, host.getHostname(), port, uri).openConnection();
    prepare(conn);
    conn.setRequestMethod(method);
    headers.forEach((k, v) -> { if (!k.equals("Content-Length")) conn.setRequestProperty(k, v); });
    conn.setDoOutput(true);
    try (OutputStream out = conn.getOutputStream())
    {
      body.transferTo(out);
    }
    return conn.getResponseCode();
  }

  void prepare(HttpURLConnection c) {}

  /** The response body, or the error body after an error code. */
  public InputStream getInputStream() throws Exception
  {
    return conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
  }

  public void close() { conn.disconnect(); }

  private final String scheme;
  private final BIpHost host;
  private final int port;
  private final String uri;
  private String method = "GET";
  private final Map<String, String> headers = new LinkedHashMap<>();
  private HttpURLConnection conn;
}
