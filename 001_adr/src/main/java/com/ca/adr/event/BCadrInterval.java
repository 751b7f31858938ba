/*
 * Holds one interval of an event signal: a uid, a duration and a numeric payload. update fills
 * these from an interval XML element, and prettyPrint writes them indented under the parent
 * signal's output.
 */
package com.ca.adr.event;

import com.ca.adr.BCadrObject;
import com.ca.adr.util.Duration;

import java.io.PrintWriter;

import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class BCadrInterval extends BCadrObject {
  /**
   * Slot "uid".
   */
  public static final Property uid = newProperty(Flags.READONLY, "", null);

  public String getUid() {
    return getString(uid);
  }

  public void setUid(String v) {
    setString(uid, v, null);
  }

  /**
   * Slot "duration".
   */
  public static final Property duration = newProperty(Flags.READONLY, BRelTime.DEFAULT, null);

  public BRelTime getDuration() {
    return (BRelTime) get(duration);
  }

  public void setDuration(BRelTime v) {
    set(duration, v, null);
  }

  /**
   * Slot "payload".
   */
  public static final Property payload = newProperty(Flags.READONLY, 0.0, null);

  public double getPayload() {
    return getDouble(payload);
  }

  public void setPayload(double v) {
    setDouble(payload, v, null);
  }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCadrInterval.class);

  //endregion Type

  public BIcon getIcon() { return icnIvl; }

  /**
   * Assumes the parent is a BCadrSignal; under any other parent the cast throws.
   */
  public BCadrSignal getSignal() { return (BCadrSignal)getParent(); }

  protected void prettyPrint(PrintWriter out) {
    out.println("  Interval: " + getUid());
    String indent = "    ";
    out.print(indent); out.println("Duration: " + getDuration());
    out.print(indent); out.println("Payload: " + getPayload());
  }

  void update(XElem ivl) {
    // The uid falls back to empty text when its element yields none.
    setUid(text(opt(ivl, "uid"), "text", ""));
    setDuration(Duration.make(text(elem(ivl, "duration"), "duration")).toRelTime());

    String str = text(elem(elem(ivl, "signalPayload"), "payloadFloat"), "value");
    // A non-numeric payload makes parseDouble throw before the notify below, leaving uid and
    // duration already set.
    setPayload(Double.parseDouble(str));

    // Wakes one thread, if any, waiting on the BCadrInterval class monitor.
    synchronized(BCadrInterval.class) {
      BCadrInterval.class.notify();
    }
  }
}
