// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * An element tree. elem/elems match the local name in any namespace; string() is the text, or null
 * where there is none.
 */
public class XElem
{
  public XElem(XNs ns, String name)
  {
    this.ns = ns;
    this.name = name;
  }

  public String name() { return name; }

  public int contentSize() { return content.size(); }

  public void removeContent(int index) { content.remove(index); }

  public XElem addContent(XElem child)
  {
    content.add(child);
    return this;
  }

  public XElem addText(String text)
  {
    content.add(text);
    return this;
  }

  public XElem addAttr(XNs ns, String name, String value)
  {
    attrs.add(new Object[] { ns, name, value });
    return this;
  }

  public XElem defineNs(XNs ns)
  {
    defined.add(ns);
    return this;
  }

  public XElem elem(String name)
  {
    for (Object c : content) if (c instanceof XElem && ((XElem) c).name.equals(name)) return (XElem) c;
    return null;
  }

  public XElem[] elems(String name)
  {
    List<XElem> ret = new ArrayList<>();
    for (Object c : content) if (c instanceof XElem && (name == null || ((XElem) c).name.equals(name))) ret.add((XElem) c);
    return ret.toArray(new XElem[0]);
  }

  public XElem[] elems() { return elems(null); }

  public String string()
  {
    StringBuilder b = null;
    for (Object c : content)
    {
      if (!(c instanceof String)) continue;
      if (b == null) b = new StringBuilder();
      b.append(c);
    }
    return b == null ? null : b.toString();
  }

  public void write(XWriter out)
  {
    out.w('<').w(qname(ns, name));
    for (XNs d : defined) out.w(" xmlns:").w(d.prefix).w("=\"").esc(d.uri).w('"');
    for (Object[] a : attrs) out.w(' ').w(qname((XNs) a[0], (String) a[1])).w("=\"").esc((String) a[2]).w('"');
    if (content.isEmpty())
    {
      out.w("/>");
      return;
    }
    out.w('>');
    for (Object c : content)
    {
      if (c instanceof XElem) ((XElem) c).write(out);
      else out.esc((String) c);
    }
    out.w("</").w(qname(ns, name)).w('>');
  }

  /** Prints the element to standard output. */
  public void dump()
  {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    XWriter w = new XWriter(b);
    write(w);
    w.close();
    System.out.println(b);
  }

  private static String qname(XNs ns, String name) { return ns == null || ns.prefix.isEmpty() ? name : ns.prefix + ":" + name; }

  private final XNs ns;
  private final String name;
  private final List<Object> content = new ArrayList<>();
  private final List<Object[]> attrs = new ArrayList<>();
  private final List<XNs> defined = new ArrayList<>();
}
