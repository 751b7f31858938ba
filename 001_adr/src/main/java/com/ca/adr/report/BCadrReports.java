/*
 * Device extension owned by a VEN that holds a folder of report requests and gives reports below
 * it access to that VEN.
 */
package com.ca.adr.report;

import com.ca.adr.BOadrVen2b;
import com.ca.adr.CadrConstants;

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/**
 * This is container for the report request history.
 */
public class BCadrReports
    extends BDeviceExt
    implements CadrConstants
{

  public BComponent getRequests()              { return (BComponent)get(requests); }
  public void setRequests(BComponent v)        { set(requests, v, null); }
  /**
   * The default is an empty BFolder, so requests of any type can be added under it.
   */
  public static final Property requests =         newProperty(0, new BFolder(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCadrReports.class);

//////////////////////////////////////////////////////////////////
// Operations
//////////////////////////////////////////////////////////////////

  public BIcon getIcon() { return icnRpts; }

//////////////////////////////////////////////////////////////////
// Accessors
//////////////////////////////////////////////////////////////////

  /**
   * Get the ven associated with this object.
   */
  public BOadrVen2b getVen()
  {
    // Requires the extension's parent to be the VEN, since BCadrReport.getVen reaches the VEN
    // through this cast.
    return (BOadrVen2b)getParent();
  }

}
