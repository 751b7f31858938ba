// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/** Writes UTF-8 XML text. */
public class XWriter
{
  public XWriter(OutputStream out) { this.out = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)); }

  XWriter w(String s)
  {
    out.write(s);
    return this;
  }

  XWriter w(char c)
  {
    out.write(c);
    return this;
  }

  XWriter esc(String s)
  {
    return w(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
  }

  public void close() { out.close(); }

  private final PrintWriter out;
}
