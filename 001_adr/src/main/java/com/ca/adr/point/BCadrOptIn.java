/*
 * Action that opts the owning control point's CADR proxy extension in to events; it takes no
 * argument and returns nothing.
 */
package com.ca.adr.point;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.sys.BAction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCadrOptIn extends BAction
{
  public Type getType() {return TYPE;}
  public static final Type TYPE = Sys.loadType(BCadrOptIn.class);

  public BValue getParameterDefault() { return null; }
  public Type getParameterType() { return null; }
  public Type getReturnType() { return null; }
  public BValue invoke(BComponent target, BValue arg)
  {
    // The extension is found through this action's parent slot, not the target argument. Nothing
    // happens when the parent is not a control point or its proxy extension is not a
    // BCadrProxyExt.
    BCadrProxyExt ext = ext();
    if (ext != null) ext.optIn();
    return null;
  }
  
  private BCadrProxyExt ext()
  {
    BValue parent = getParent();
    if (parent instanceof BControlPoint)
    {
      BControlPoint pt = (BControlPoint)parent;
      BAbstractProxyExt proxyExt = pt.getProxyExt();
      if (proxyExt instanceof BCadrProxyExt)
        return (BCadrProxyExt)proxyExt;
    }
    return null;
  }
}
