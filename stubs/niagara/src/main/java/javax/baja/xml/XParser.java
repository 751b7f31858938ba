// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads an element tree with the JDK's parser. */
public class XParser
{
  public static XParser make(InputStream in) { return new XParser(in); }
  private XParser(InputStream in) { this.in = in; }

  /** Parses the document and returns its root; close closes the stream. */
  public XElem parse(boolean close) throws Exception
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      return convert(f.newDocumentBuilder().parse(in).getDocumentElement());
    }
    finally
    {
      if (close) in.close();
    }
  }

  private static XElem convert(Element e)
  {
    String uri = e.getNamespaceURI();
    XElem ret = new XElem(uri == null ? null : new XNs(e.getPrefix() == null ? "" : e.getPrefix(), uri), e.getLocalName());
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element) ret.addContent(convert((Element) n));
      else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        if (!n.getNodeValue().isBlank()) ret.addText(n.getNodeValue());
      }
    }
    return ret;
  }

  private final InputStream in;
}
