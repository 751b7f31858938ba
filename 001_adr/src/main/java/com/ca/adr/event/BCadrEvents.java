/*
 * Device extension that only supplies its type and the events icon, with no slots or behavior of
 * its own.
 */
package com.ca.adr.event;

import com.ca.adr.CadrConstants;

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCadrEvents extends BDeviceExt implements CadrConstants {
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BCadrEvents.class);
    public BIcon getIcon() { return icnEvts; }
}
