/*
 * Base component for OpenADR objects: it finds its owning BCadrDevice by walking up the parent
 * chain and caching the result, and it routes action invocations onto that device's queue instead
 * of running them inline. The static helpers read XML content, with required elements throwing
 * MessageException when absent, and build new XElem nodes. started clears the cached device, so a
 * component that moves under another device looks it up again.
 */
package com.ca.adr;

import com.ca.adr.util.Csv;
import com.ca.adr.util.MessageException;

import java.util.ArrayList;

import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.xml.XElem;
import javax.baja.xml.XNs;

/**
 * BCadrObject is the base class for all OpenADR components.
 */
public class BCadrObject extends BComponent implements CadrConstants
{

  /**
   * Returns the slot sheet for this object.
   */
  public Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BCadrObject.class);

  /**
   * Enqueue the specified runnable into the device thread pool.
   */
  public void enqueue(Runnable r) { getDevice().enqueue(r); }

  /**
   * Get the parent device that contains this component.
   */
  public BCadrDevice getDevice()
  {
    // The walk runs only while the cache is null, so a component with no BCadrDevice ancestor
    // repeats the walk on every call and gets null each time.
    if (device == null)
    {
      BComplex c = getParent();
      while (c != null)
      {
        if (c instanceof BCadrDevice)
        {
          device = (BCadrDevice) c;
          // Clearing c ends the loop at the nearest device ancestor, not the outermost one.
          c = null;
        }
        else
        {
          c = c.getParent();
        }
      }
    }

    return device;
  }

  /**
   * Return the singleton BCadrNetwork instance.
   */
  public BCadrNetwork getNetwork() { return BCadrNetwork.getInstance(); }

  /**
   * Enqueue action invocation into thread pool.
   */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    // The action runs later on the device's queue, so the caller gets null instead of a future,
    // and getDevice() must find an ancestor device for enqueue to reach a queue.
    enqueue(new Invocation(this, action, arg, cx));
    return null;
  }

  @Override
  public void started() throws Exception
  {
    // Drops the cached device so a component moved to a new parent finds its current device on the
    // next getDevice call.
    device = null;
    super.started();
  }

  protected static XElem elem(XElem parent, String name)
  {
    return elem(parent, name, true);
  }

  protected static XElem elem(XElem parent, String name, boolean req)
  {
    // A null parent is treated like a missing element: optional lookups return null, and required
    // lookups throw with the element name.
    if (parent == null)
    {
      if (!req) return null;
      throw new MessageException("Missing element: " + name);
    }
    XElem ret = parent.elem(name);
    if (ret == null && req)
    {
      throw new MessageException("Missing element: " + name);
    }
    return ret;
  }
  
  protected static XElem[] elems(XElem parent, String name)
  {
    XElem[] ret = null;
    if (parent != null)
    {
      if (name == null)
      {
        ret = parent.elems();
      }
      else
      {
        ret = parent.elems(name);
      }
    }
    // Always returns an array, empty when parent is null or nothing matches, so callers can loop
    // without a null check.
    if (ret == null) return new XElem[0];
    return ret;
  }

  protected static XElem opt(XElem parent, String name)
  {
    return elem(parent, name, false);
  }

  protected static String text(XElem parent, String name)
  {
    return text(parent, name, true);
  }

  protected static String text(XElem parent, String name, boolean req)
  {
    XElem e = elem(parent, name, req);
    if (e != null) return e.string();
    return null;
  }

  /**
   * Returns dft both when the element is absent and when its string() is null, and it never
   * throws.
   */
  protected static String text(XElem parent, String name, String dft)
  {
    String ret;
    XElem e = elem(parent, name, false);
    if (e != null)
    {
      ret = e.string();
      if (ret == null) return dft;
    }
    else
    {
      return dft;
    }

    return ret;
  }

  /**
   * Return an ArrayList as a comma separated value.
   */
  protected static String toCsv(ArrayList list)
  {
    // A null list becomes an empty string; otherwise the entries are joined with commas by
    // Csv.makeRow.
    if (list == null) return "";
    return Csv.makeRow(list, ',', null).toString();
  }

  protected static XElem x(XNs ns, String name)
  {
    // The String cast picks the text overload, because a bare null would match both the String and
    // the XElem overloads.
    return x(ns, name, (String) null);
  }

  protected static XElem x(XNs ns, String name, String text)
  {
    XElem ret = new XElem(ns, name);
    // With null text the element is created empty.
    if (text != null) ret.addText(text);
    return ret;
  }

  protected static XElem x(XNs ns, String name, XElem e)
  {
    XElem ret = new XElem(ns, name);
    if (e != null) ret.addContent(e);
    return ret;
  }

  //region Private fields

  /**
   * Cached parent device.
   */
  private BCadrDevice device;

  //endregion

}
