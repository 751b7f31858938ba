/*
 * Holds a set of key/value target entries. They are kept either as an escaped string such as
 * pnode=a,meterAsset=b or as a parsed list, and each form is built lazily from the other. add and
 * decodeXml never change the receiver's entries; they return a fresh instance from newInstance, or
 * getNull when both key and value are wildcards. The string form is what encode and decode carry
 * over data streams, and encodeXml writes entries as elements in two namespaces. Equality, hashing
 * and matches all ignore entry order, and matches treats a wildcard value as any value for that
 * key.
 */
package com.ca.adr.util;

import com.ca.adr.CadrConstants;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;
import javax.baja.xml.XNs;

@SuppressWarnings("unchecked")
public abstract class BCadrTargets
    extends BSimple  implements CadrConstants, Logging
{

////////////////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////////////////

@Override
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BCadrTargets.class);

////////////////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////////////////

protected BCadrTargets() {}

/**
 * A null string stands for the wildcard form; the entries stay unparsed until getEntries first
 * needs them.
 */
protected BCadrTargets(String encoded)
{
  if (encoded == null)
    this.encoded = WILD;
  else
    this.encoded = encoded;
}

////////////////////////////////////////////////////////////////////////////
// API
////////////////////////////////////////////////////////////////////////////

public BCadrTargets add(String key, String value)
{
  // Empty or null key and value become the wildcard, so add(null, null) or add("", "*") yields
  // getNull() rather than an entry.
  if (key   == null || key.length()   == 0) key = WILD;
  if (value == null || value.length() == 0) value = WILD;
  if(key.equals(WILD) && value.equals(WILD))
    return getNull();
  // Entries stay free of duplicates added here: adding a pair already present returns this
  // instance.
  if (contains(key, value)) return this;

  // The list is copied, so the receiver keeps its own entries and an instance shared elsewhere is
  // not altered by add.
  BCadrTargets ret = newInstance();
  if (isNull())
    ret.entries = new ArrayList();
  else
    ret.entries = clone(getEntries());
  ret.entries.add(new Entry(key, value));
  return ret;
}

/**
 * Key and value must be non-null, since Entry.equals calls equals on each of them.
 */
public boolean contains(String key, String value)
{
  if (isNull()) return false;
  ArrayList entries = getEntries();
  for (int i=entries.size(); --i>=0;)
  {
    Entry e = (Entry)entries.get(i);
    if (e.equals(key, value)) return true;
  }
  return false;
}

public boolean containsKey(String key)
{
  if (isNull()) return false;
  ArrayList entries = getEntries();
  for (int i=entries.size(); --i>=0;)
  {
    Entry e = (Entry)entries.get(i);
    if (e.getKey().equals(key)) return true;
  }
  return false;
}

/**
 * Decode from data input stream.
 */
public BObject decode(DataInput in)
  throws IOException
{
  // Reads the UTF string that encode writes and hands it to decodeFromString.
  return decodeFromString(in.readUTF());
}

/**
 * @param eiTargetKids - input children from EI target element
 */
public BCadrTargets decodeXml(XElem[] eiTargetKids)
{
  // The receiver is left as is; each add returns a new instance, so the result is built up in tgts
  // and returned.
  BCadrTargets tgts = this;
  if(eiTargetKids == null) return tgts;
  if(eiTargetKids.length == 0) return tgts;
  for(XElem eiTargetKid : eiTargetKids)
  {
    String name = eiTargetKid.name();
    switch (name)
    {
      // Each child element of these targets gives one entry named after the target, e.g. a pnode
      // with two children gives two pnode entries.
      case "pnode":
      case "aggregatedPnode":
      case "endDeviceAsset":
      case "meterAsset":
      case "pointOfDelivery":
      case "pointOfReceipt":
      case "serviceDeliveryPoint":
        for (XElem xElem : eiTargetKid.elems())
          tgts = tgts.add(name, xElem.string());
        break;
      case "serviceArea":
      case "serviceLocation":
        // no-op
        break;
      // Its children are decoded as targets of their own and added to the same result.
      case "transportInterface":
        tgts =  tgts.decodeXml(eiTargetKid.elems());
        break;
      // Any other name is added with the element's own text as the value.
      default:
        tgts = tgts.add(name, eiTargetKid.string());
    }
  }
  return tgts;
}

/**
 * Encode to data output stream.
 */
public void encode(DataOutput out)
  throws IOException
{
  out.writeUTF(encodeToString());
}

/**
 * Encode to an escaped reference, notifications, or config string.
 */
public String encodeToString()
{
  // The string is cached, so later calls return the first encoding without rebuilding it.
  if (encoded != null) return encoded;

  if (isNull()) return WILD;

  // Keys and values are escaped by write so that ',' and '=' inside them are not read as
  // separators; e.g. key a,b with value 1 is written a\,b=1.
  StringBuffer buf = new StringBuffer();
  ArrayList entries = getEntries();
  int len = entries.size();
  for (int i=0; i<len; ++i)
  {
    Entry e = (Entry)entries.get(i);
    if (i > 0) buf.append(',');
    write(e.getKey(), buf);
    buf.append('=');
    write(e.getValue(), buf);
  }

  encoded = buf.toString();
  return encoded;
}

/**
 * Encode the entries as children of the given XElem.
 */
public void encodeXml(XElem parent)
{
  ArrayList list = getEntries();
  for (Object o : list)
  {
    Entry e = (Entry) o;
    String n = e.getKey();
    // Only these five keys go to nsPower, with the value in an mrid child. Every other key,
    // including pointOfDelivery and pointOfReceipt, goes to nsEi with the value as text.
    if(n.equals("aggregatedPnode") || n.equals("endDeviceAsset") || n.equals("meterAsset") || n.equals("pnode") || n.equals("serviceDeliveryPoint"))
    {
      parent.addContent(x(nsPower, n, x(nsPower, "mrid", e.getValue())));
    }
    else
      parent.addContent(x(nsEi, n, e.getValue()));
  }
}

public boolean equals(Object o)
{
  if (o == this) return true;
  if (o instanceof BCadrTargets)
  {
    BCadrTargets arg = (BCadrTargets)o;
    ArrayList mine = getEntries();
    // Order is ignored: sizes must agree and every entry here must appear in arg.
    if (arg.getEntries().size() != mine.size()) return false;
    for (int i=0; i<mine.size(); ++i)
    {
      Entry e = (Entry)mine.get(i);
      if (!arg.contains(e.getKey(), e.getValue())) return false;
    }
    return true;
  }
  return false;
}

public ArrayList getAllEntries(ArrayList list)
{
  if (list == null) list = new ArrayList();
  list.addAll(getEntries());
  return list;
}

/**
 * Get singleton for null.
 */
public abstract BCadrTargets getNull();

@Override
public BIcon getIcon(){return icon;}
private static final BIcon icon = BIcon.std("match.png");

/**
 * Entry order is ignored, as in equals.
 */
public int hashCode()
{
  int ret = 0;
  for (Object o : getEntries())
    ret += ((Entry)o).getKey().hashCode() * 31 + ((Entry)o).getValue().hashCode();
  return ret;
}

public boolean matches(BCadrTargets arg)
{
  // A null set on either side matches anything.
  if (isNull()) return true;
  if (arg.isNull()) return true;
  ArrayList list = getEntries();
  int len = list.size();
  for (int i=0; i<len; ++i)
  {
    Entry e = (Entry)list.get(i);
    // A wildcard value matches any entry of arg with the same key; otherwise the pair must match
    // exactly. One matching entry is enough, e.g. {pnode=*} matches {pnode=x, meterAsset=y}.
    if (e.getValue().equals(WILD))
    {
      if (arg.containsKey(e.getKey())) return true;
    }
    else
    {
      if (arg.contains(e.getKey(), e.getValue())) return true;
    }
  }
  return false;
}

public int size()
{
  return getEntries().size();
}

/**
 * Encode as Str.
 */
public String toString(Context cx) { return encodeToString(); }

////////////////////////////////////////////////////////////////////////////
// Private
////////////////////////////////////////////////////////////////////////////

protected abstract BCadrTargets newInstance();

private static ArrayList clone(ArrayList arg)
{
  if (arg == null) return null;
  return new ArrayList(arg);
}

private ArrayList getEntries()
{
  try
  {
    // Parsing runs once; entries is assigned before parsing, so the parsed list stays cached on
    // this instance.
    if (entries == null)
    {
      entries = new ArrayList();
      if (isNull()) return entries;

      // Each pass reads a key up to '=', then a value up to ',' or the end; a ',' means another
      // pair follows. For example a=1,b=2 gives two entries, and text with no '=' throws
      // IllegalArgumentException.
      StringReader in = new StringReader(encoded);
      StringBuffer buf = new StringBuffer();
      int ch;
      boolean more = true;
      while (more)
      {
        ch = read(in, buf);
        String key = buf.toString();

        if (ch != '=') throw new IllegalArgumentException("Expecting '='");

        ch = read(in, buf);
        String value = buf.toString();

        entries.add(new Entry(key, value));

        more = (ch == ',');
      }
    }
  }
  catch(IOException wtf) { error("", wtf); }
  // When an IOException from a bad unicode escape is logged, the entries parsed before it are what
  // is returned.
  return entries;
}

private static int read(Reader in, StringBuffer buf)
  throws IOException
{
  // Collects characters into buf until an unescaped '=' or ',' or the end, and returns that
  // stopping character, or -1 at the end.
  buf.setLength(0);
  int ch = in.read();
  while (ch >= 0 && ch != '=' && ch != ',')
  {
    // A backslash makes the next character literal, except u, n, f and r, which decode as write
    // encodes them; so \= and \, keep separators inside a key or value.
    if (ch == '\\')
    {
      ch = (char)in.read();
      switch (ch)
      {
        case 'u': ch = readUnicode(in); break;
        case 'n': ch = '\n'; break;
        case 'f': ch = '\f'; break;
        case 'r': ch = '\r'; break;
      }
    }
    buf.append((char)ch);
    ch = in.read();
  }
  return ch;
}

private static char readUnicode(Reader in)
  throws IOException
{
  // Four hex digits, either case, are shifted in high nibble first, e.g. 00e9 gives 0xe9 = 233;
  // any other character throws IOException.
  int ret = 0;
  for (int i=0; i<4; ++i)
  {
    int x=0, ch = in.read();
    switch (ch)
    {
      case '0': case '1': case '2': case '3': case '4':
      case '5': case '6': case '7': case '8': case '9':
        x = ch-'0'; break;
      case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
        x = (ch-'a')+10; break;
      case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
        x = (ch-'A')+10; break;
      default:
        throw new IOException("Illegal character in unicode escape: " + (char) ch);
    }
    ret = (ret << 4) + x;
  }
  return (char)ret;
}

private static void write(String s, StringBuffer out)
{
  int len = s.length();
  for (int i=0; i<len; ++i)
  {
    char ch = s.charAt(i);
    switch (ch)
    {
      // These are escaped with a backslash so that read treats them as plain text.
      case ':': case ',': case '=': case '\\':
        out.append('\\'); out.append(ch); break;
      case '\n':
        out.append('\\'); out.append('n'); break;
      case '\f':
        out.append('\\'); out.append('f'); break;
      case '\r':
        out.append('\\'); out.append('r'); break;
      // Other control characters go out as a backslash, the letter u and four hex digits, e.g. a
      // tab becomes that escape with 0009.
      default:
        if (Character.isISOControl(ch))
          writeUnicode(ch, out);
        else
          out.append(ch);
    }
  }
}

private static void writeUnicode(char ch, StringBuffer out)
{
  out.append('\\');
  out.append('u');
  // Nibbles go out from the high four bits down, using the lowercase HEX table.
  out.append(HEX[(ch >>> 12) & 0xF]);
  out.append(HEX[(ch >>> 8)  & 0xF]);
  out.append(HEX[(ch >>> 4)  & 0xF]);
  out.append(HEX[ch & 0xF]);
}

static XElem x(XNs ns, String name)
{
  return x(ns, name, (String)null);
}

/**
 * Make an element with optional text content.
 */
static XElem x(XNs ns, String name, String text)
{
  XElem ret = new XElem(ns, name);
  if (text != null) ret.addText(text);
  return ret;
}

/**
 * Make an element with an optional child element.
 */
static XElem x(XNs ns, String name, XElem child)
{
  XElem ret = new XElem(ns, name);
  if (child != null) ret.addContent(child);
  return ret;
}

////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////

private String encoded = null;
/**
 * Either this or encoded may be null; whichever is missing is built from the other on first use,
 * by getEntries or encodeToString.
 */
private ArrayList entries;


/**
 * An immutable key/value pair; ordering compares keys first and uses values only to break ties.
 */
public static class Entry
  implements Comparable
{
  /**
   * Constructor.
   */
  Entry(String key, String value)
  {
    this.key = key;
    this.value = value;
  }
  /**
   * Compare based on key/value pair
   */
  public int compareTo(Object o)
  {
    Entry him = (Entry)o;
    int ret = key.compareTo(him.key);
    if (ret == 0)
      ret = value.compareTo(him.value);
    return ret;
  }
  /**
   * Test to see if key/value match this entry
   */
  public boolean equals(String key, String value)
  {
    if (!key.equals(this.key)) return false;
    return value.equals(this.value);
  }
  /**
   * Get the key.
   */
  public String getKey() { return key; }
  /**
   * Get the Value.
   */
  public String getValue() { return value; }
  private final String key;
  private final String value;
} // Entry

/**
 * WILD constant
 */
static final String WILD = "*";

/**
 * Lowercase hex digits indexed by nibble value, used by writeUnicode.
 */
private static final char[] HEX = new char[] {
  '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
};

} // BCadrTargets
