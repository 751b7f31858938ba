/*
 * Holds one discovered signal: its name, its type as text, and its facets, all plain properties
 * with no flags.
 */
package com.ca.adr.point;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCadrPointDiscoveryResult extends BComponent
{
  /**
   * Name and type default to empty strings and facets to BFacets.NULL until discovery fills them
   * in.
   */
  public static final Property signalName = newProperty(0, "", null);
  public String getSignalName() { return getString(signalName); }
  public void setSignalName(String v) { setString(signalName, v, null); }

  public static final Property signalType = newProperty(0, "", null);
  public String getSignalType() { return getString(signalType); }
  public void setSignalType(String v) { setString(signalType, v, null); }

  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public BFacets getFacets() { return (BFacets)get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }

  public Type getType() {return TYPE;}
  public static final Type TYPE = Sys.loadType(BCadrPointDiscoveryResult.class);
}
