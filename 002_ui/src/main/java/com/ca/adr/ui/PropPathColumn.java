/*
 * Manager column that reads and writes a value nested below the row component, reached by a
 * slash-separated path of property names. getParent walks every path element but the last, and
 * that last element names the property that getValue reads and save sets. An optional propType
 * limits matches to rows whose value is of that type; toEditor returns null for the whole
 * selection if any row fails to match. Edits pass through copies: load and toEditor copy the
 * value, and fromEditor writes a fresh copy into each selected row's cell.
 */
package com.ca.adr.ui;

import java.util.ArrayList;

import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;

/**
  * PropPathColumn is used for editing a complex property instead
  * of the BObject key itself.
  */
class PropPathColumn extends MgrColumn
{


  public PropPathColumn(String colName, String propPath, int flags)
  {
    super(colName, flags);
    // Example: "a/b//c/" splits into {"a", "b", "c"}.
    this.propPath = split(propPath);
  }
  
  public PropPathColumn(String colName, String[] propPath, int flags)
  {
    super(colName, flags);
    this.propPath = propPath;
  }

  public PropPathColumn(String colName, String[] propPath, 
                        javax.baja.sys.Type propType, int flags)
  {
    super(colName, flags);
    this.propPath  = propPath;
    this.propType  = propType;
  }

  public Object get(Object row)
  {
    return getValue((BComplex)row);
  }   

//////////////////////////////////////////////////////////////////////////
// Edit
//////////////////////////////////////////////////////////////////////////

  public BValue load(MgrEditRow row)
  { 
    BValue v = getValue(row.getTarget());
    // Null when an element of the path is missing on this row.
    if (v == null) return null;
    return v.newCopy();
  }

  public void save(MgrEditRow row, BValue value, Context cx)
  { 
    // Rows whose value is missing, or of the wrong type, are skipped silently.
    if(!isMatch(row.getTarget()))
    { 
      return;
    }
    BComplex parent = getParent(row.getTarget());
    Property prop   = getProperty(row.getTarget(), parent);
    if (prop == null) return;
    parent.set(prop, value, cx);
  }

  public String toDisplayString(Object row, Object value, Context cx)
  { 
    // "-" stands for a row where the path yields no value.
    if (value == null) return "-";
    if (value instanceof BObject)
    {
      return ((BObject)value).toString(cx);
    }
    else
    {
      return value.toString(); 
    }
  }

  public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor editor)
  { 
    BWbEditor fe = editor;
    BValue v = null;
    BFacets slotFacets = null;
    for(int i=0; i<rows.length; ++i)
    { 
      BComplex row    = rows[i].getTarget();
      
      if(!isMatch(row))
      { 
          return null;
      }
      
      // Only the first row supplies the value and facets, taken from its edited cell rather than
      // the target; later rows are only checked for a match.
      if (v == null)
      { 
          BComplex parent = getParent(row);
          Property prop   = getProperty(row, parent);
          v = rows[i].getCell(colIndex);
          slotFacets = parent.getSlotFacets(prop);
      }
    }
    if (fe == null)
    {
      // A new field editor is made only when the caller passes none; a passed editor is reused and
      // reloaded.
      fe = BWbFieldEditor.makeFor(v, slotFacets);
    }
    fe.loadValue(v.newCopy(), slotFacets);
    return fe;
  }

  public void fromEditor(MgrEditRow[] rows, int colIndex, BWbEditor fe0)
    throws Exception
  { 
    BWbFieldEditor     fe = (BWbFieldEditor)fe0;
    BValue val = (BValue)fe.saveValue();

    for (int i=0; i<rows.length; ++i)
    { 
        MgrEditRow row = rows[i];
        // Each row gets its own copy so the rows never share one value instance.
        row.setCell(colIndex, val.newCopy());
    }
  }


//////////////////////////////////////////////////////////////////////////
// Get/set with complex
//////////////////////////////////////////////////////////////////////////

  private BComplex getParent(BComplex row)
  { 
    BComplex ret = row;
    // Stops one short of the last element. For example, path {"a", "b"} returns row.get("a"), and
    // a one-element path returns the row itself; a missing step returns null.
    int len = propPath.length-1;
    for(int i=0; i<len; ++i)
    { 
      ret = (BComplex)ret.get(propPath[i]);
      if (ret == null) return null;
    }
    return ret;
  }

  private Property getProperty(BComplex row, BComplex parent)
  { 
    return parent.getProperty(propPath[propPath.length-1]);
  }

  private BValue getValue(BComplex row)
  { 
    BComplex parent = getParent(row);
    if (parent == null) return null;
    return parent.get(propPath[propPath.length-1]);
  }
  
  private boolean isMatch(BComplex row)
  { 
    // A missing value never matches, even when no propType is set.
    if(getValue(row) == null)
      return false;
    if (propType == null)
      return true;
    BObject value = getValue(row);
    return value.getType().is(propType);
  }
  
  
  private String[] split(String s)
  {
    // A string with no slash becomes a one-element path without scanning.
    if (s.indexOf('/') < 0) return new String[]{s};
    ArrayList list = new ArrayList();
    StringBuilder buf = new StringBuilder();
    int len = s.length();
    for (int i=0; i<len; ++i)
    {
      char ch = s.charAt(i);
      if (ch == '/') 
      { 
        // Empty segments from leading, doubled or trailing slashes are dropped.
        if (buf.length() > 0) { list.add(buf.toString()); buf.setLength(0); }
      }
      else
      {
        buf.append(ch);
      }
    }
    if (buf.length() > 0) list.add(buf.toString());
    
    String[] ret = new String[list.size()];
    list.toArray(ret);
    return ret;
  } 

  private final String[] propPath;
  /**
   * Null unless set by the type-taking constructor, in which case any value type matches.
   */
  private javax.baja.sys.Type propType;
}
