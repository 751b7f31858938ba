package com.ca.adr.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Static CSV helpers. Scratch buffers are per thread, so the static methods can run on several
 * threads at once.
 */
public class Csv
{

////////////////////////////////////////////////////////////////////////////
// Writing
////////////////////////////////////////////////////////////////////////////

/**
 * Static shortcut to makeCell.
 */
public static String makeCell(String s)
{
  // The per-thread buffer is copied out by toString before returning, so the next call can reuse
  // it.
  StringBuffer tmp = (StringBuffer)buf1.get();
  tmp.setLength(0);
  makeCell(s, false, tmp);
  return tmp.toString();
}

public static StringBuffer makeCell(String s, StringBuffer ret)
{
  return makeCell(s, false, ret);
}

/**
 * @param ret If null then creates new StringBuffer result.
 */
public static StringBuffer makeCell(String s, boolean forceQuotes, StringBuffer ret)
{
  if (ret == null) ret = new StringBuffer();
  // A comma forces quoting; makeRow also forces it for a cell that holds its delimiter.
  boolean quotes = forceQuotes || s.indexOf(',') >= 0;

  if (quotes) ret.append('"');

  // Each '"' is doubled, e.g. a"b becomes a""b.
  if (s.indexOf('"') >= 0)
  {
    int len = s.length();
    for (int i=0; i<len; ++i)
    {
      char c = s.charAt(i);
      if (c == '"') ret.append(c);
      ret.append(c);
    }
  }
  else
  {
    ret.append(s);
  }

  if (quotes) ret.append('"');
  return ret;
}

/**
 * Convert row (aka line) as ArrayList into CSV line using given
 * delimiter.
 */
public static StringBuffer makeRow(ArrayList row, char delim, StringBuffer ret)
{
  if (ret == null)
    ret = new StringBuffer(100);
  else
    ret.setLength(0);
  int len = row.size();
  for (int i=0; i<len; ++i)
  {
    if (i > 0) ret.append(delim);
    String s = row.get(i).toString().trim();
    makeCell(s, s.indexOf(delim) >= 0, ret);
  }
  return ret;
}

/**
 * Convert row (aka line) as string array CSV line using given
 * delimiter.
 */
public static StringBuffer makeRow(String[] row, char delim, StringBuffer ret)
{
  if (ret == null)
    ret = new StringBuffer(100);
  else
    ret.setLength(0);
  int len = row.length;
  for (int i=0; i<len; ++i)
  {
    if (i > 0) ret.append(delim);
    String s = row[i].trim();
    makeCell(s, s.indexOf(delim) >= 0, ret);
  }
  return ret;
}

////////////////////////////////////////////////////////////////////////////
// Reading
////////////////////////////////////////////////////////////////////////////

public static String readCell(String s)
{
  s = s.trim(); // always trim fat off
  if (s.indexOf('"') < 0) return s;  // shortcut

  // un-quote it
  int len = s.length()-1;
  // len is the last index, so unquoting needs at least two characters; "" gives an empty cell and
  // a lone '"' is returned as it is. For example, "a""b" in quotes gives a"b.
  if (len > 0)  // handle empty quote pairs: ""
  {
    if (s.charAt(0) == '"' && s.charAt(len) == '"')
      s = s.substring(1, len);

    // collapse ""
    s = Strings.replace(s, "\"\"", "\"");
  }

  return s;
}

/**
 * Read one row into given line argument.
 */
public static ArrayList readRow(CharSequence row, char delim, ArrayList ret)
{
  if (ret == null)
    ret = new ArrayList();
  else
    ret.clear();

  int len = row.length();
  if (len == 0) return ret;

  StringBuffer tmpBuf = (StringBuffer)buf1.get();
  tmpBuf.setLength(0);

  boolean inquote = false;
  for (int i=0; i<len; ++i)
  {
    char ch = row.charAt(i);

    if (ch == delim)  // delimiter is handled specially
    {
      if (inquote)
      {
        // A delimiter inside quotes stays part of the cell.
        tmpBuf.append(ch);
      }
      else
      {
        // delim=ws eats leading ws
        if (delim == ' ' && tmpBuf.length() == 0)
        {
        }
        else
        {
          // With any delimiter other than space, an empty cell is still added, e.g. "a,,b" gives
          // a, an empty cell, and b.
          ret.add(readCell(tmpBuf.toString()));
          tmpBuf.setLength(0);
        }
      }
    }
    else if (ch == '"')  // every quote toggle our inquote state
    {
      // Quotes stay in the cell text for readCell to strip. A doubled quote toggles twice and
      // leaves the state unchanged.
      inquote = !inquote;
      tmpBuf.append(ch);
    }
    else
    {
      tmpBuf.append(ch);
    }
  }

  // A trailing delimiter adds an empty last cell, as makeRow writes it: "a," gives a and an empty
  // cell. With space as the delimiter, trailing spaces add none.
  if (tmpBuf.length() > 0 || delim != ' ')
    ret.add(readCell(tmpBuf.toString()));

  return ret;
}

/**
 * Convenience for dealing with streams line by line.  This
 * method reads the characters until the next <lf> to avoid
 * buffering.
 */
public static ArrayList readRow(Reader in, char delim, ArrayList ret)
  throws IOException
{
  // ret must not be null here. Reading one character at a time leaves the reader just after the
  // '\n'. A newline ends the row even inside quotes, and '\r' is dropped anywhere in the line.
  ret.clear();

  // This uses buf2, not buf1, because this buffer is passed as the row to readRow(CharSequence),
  // which clears buf1 for its own use.
  StringBuffer tmpBuf = (StringBuffer)buf2.get();
  tmpBuf.setLength(0);

  int ch = in.read();
  while (ch >= 0)
  {
    switch (ch)
    {
      case '\n': return readRow(tmpBuf, delim, ret);
      case '\r': break;
      default: tmpBuf.append((char)ch);
    }
    ch = in.read();
  }
  // A last line without '\n' is still parsed. At the end of input an empty list is returned.
  if (tmpBuf.length() > 0)
    return readRow(tmpBuf, delim, ret);
  return ret;
}

/**
 * Convenience for skipping one line for stream
 */
public static void skipRow(Reader in)
  throws IOException
{
  int ch = in.read();
  while (ch >= 0)
  {
    if (ch == '\n') return;
    ch = in.read();
  }
}


/**
 * Convenience for skipping lines for stream
 */
public static void skipRows(int count, Reader in)
    throws IOException
{
  // A count of zero or less reads nothing.
  if (count <= 0) return;
  int ch = in.read();
  while (ch >= 0)
  {
    if (ch == '\n')
    {
      count--;
      if(count == 0) return;
    }
    ch = in.read();
  }
}

/**
 * Convenience for skipping first lines of BufferedReader
 */
public static void skipRows(int count, BufferedReader in)
    throws IOException
{
  // A count of zero or less reads nothing. readLine past the end returns null, and the loop simply
  // continues.
  for(; --count>=0;)
  {
    in.readLine();
  }
}

////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////

private static class MyThreadLocal extends ThreadLocal
{
  @Override
  synchronized
  protected Object initialValue()
  {
    // Each thread gets its own StringBuffer on its first get.
    return new StringBuffer();
  }
}

private static final ThreadLocal buf1 = new MyThreadLocal();
private static final ThreadLocal buf2 = new MyThreadLocal();

} // Csv
