/*
 * Tests build this in try-with-resources so that close stops the station they started. They open
 * components through its shell to get the editor a user would see, and use the static helpers to
 * read manager columns as display strings or to wait for a condition.
 */
package com.ca.adr.ui;

import com.ca.adr.BCadrDevice;
import com.ca.adr.BCadrNetwork;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.MgrColumn;

/** A started station with an alarm service, a network "Adr" holding the VEN "Ven", and a shell. */
class Stn implements AutoCloseable
{
  final BStation station = new BStation();
  final BCadrNetwork network = new BCadrNetwork();
  final BWbShell shell = new BWbShell();
  final BCadrDevice device;

  Stn(BCadrDevice device)
  {
    this.device = device;
    station.add("AlarmService", new BAlarmService());
    station.add("Adr", network);
    network.add("Ven", device);
    // Started only after the alarm service, network and device are all added, so the whole tree is
    // in place when start runs.
    station.start();
  }

  /** Opens the component's ord as a user does, in the view registered on its type. */
  @SuppressWarnings("unchecked")
  <T extends BWbEditor> T open(BComponent c)
  {
    shell.open(c.getNavOrd());
    // The cast is unchecked, so a wrong T fails with a ClassCastException where the caller assigns
    // the result, not inside this method.
    return (T) shell.get("view");
  }

  <T extends BWbEditor> T open(T view, BComponent c)
  {
    // For when the test picks the view itself instead of the one registered on the type; the same
    // view object is returned.
    shell.open(view, c.getNavOrd());
    return view;
  }

  static String names(MgrColumn[] cols)
  {
    // Joins with bare commas, so columns Name and Status give "Name,Status".
    return Arrays.stream(cols).map(c -> c.getDisplayName(null)).collect(Collectors.joining(","));
  }

  static String cell(MgrColumn[] cols, Object row, int c)
  {
    // Here c is a column index and row a manager row; the column's value for that row is formatted
    // for display.
    return cols[c].toDisplayString(row, cols[c].get(row), null);
  }

  static void await(BooleanSupplier condition) throws InterruptedException
  {
    // A condition already true returns at once. Otherwise it is rechecked every 20 ms on the
    // calling thread, and an AssertionError is thrown once 10 s have passed.
    for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
  }

  @Override
  public void close() { station.stop(); }
}
