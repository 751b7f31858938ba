/*
 * Opens the workbench managers for the network, events, signals, intervals and reports through the
 * Stn harness. It checks their columns, rows, cell text, offered New types and command flags.
 * Dialogs are answered through the static BDialog.user hook, which each test that sets it resets
 * in finally so the answer cannot leak into later tests. The last test covers the Links column:
 * the targets it builds for each kind of row, and which target a double click follows, chosen by
 * the mouse's x position.
 */
package com.ca.adr.ui;

import static com.ca.adr.ui.Stn.cell;
import static com.ca.adr.ui.Stn.names;
import static org.junit.jupiter.api.Assertions.*;

import com.ca.adr.BCadrDeviceFolder;
import com.ca.adr.BOadrVen2a;
import com.ca.adr.BOadrVen2b;
import com.ca.adr.event.BCadrEvent;
import com.ca.adr.event.BCadrInterval;
import com.ca.adr.event.BCadrSignal;
import com.ca.adr.report.BCadrLoadControlState;
import com.ca.adr.report.BTelemetryStatusReport;
import com.ca.adr.report.BTelemetryUsageReport;

import com.ca.adr.CadrConstants;
import com.ca.adr.point.BCadrProxyExt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.control.BNumericPoint;
import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.BFolder;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.junit.jupiter.api.Test;

class ManagerTest
{
  @Test
  void deviceManagerListsVensAndFoldersAndOffers2bThen2a() throws Exception
  {
    BOadrVen2b ven = new BOadrVen2b();
    ven.setVtnAddress("http://127.0.0.1:1");
    try (Stn s = new Stn(ven))
    {
      s.network.add("Site", new BCadrDeviceFolder());
      // A plain folder is not listed; only the VEN and the device folder appear as rows below.
      s.network.add("Other", new BFolder());
      BCadrDeviceManager mgr = s.open(s.network);
      MgrModel m = mgr.getModel();
      BComponent[] rows = m.getRows();
      MgrColumn[] cols = m.getColumns();
      assertEquals(2, rows.length);
      assertEquals("Name,Type,vtnAddress,vtnUser,vtnPass,venId,vtnId,status,enabled,state,health,"
        + "alertNewEvents,alertClass,Links,faultCause,debugRequests,debugResponses", names(cols));
      assertEquals("Ven", cell(cols, rows[0], 0));
      assertEquals("comfortAdr:OadrVen2b", cell(cols, rows[0], 1));
      assertEquals("http://127.0.0.1:1", cell(cols, rows[0], 2));
      assertEquals("Site", cell(cols, rows[1], 0));
      // A column with no matching slot on a folder shows empty text.
      assertEquals("", cell(cols, rows[1], 2));
      MgrTypeInfo[] types = m.getNewTypes();
      assertEquals(BOadrVen2b.TYPE, types[0].getType());
      assertEquals(BOadrVen2a.TYPE, types[1].getType());
      assertEquals(2, types.length);

      // The stub picks index 1 of the type list, which by the order checked above is the 2a VEN,
      // and returns 1 so the New command goes ahead.
      BDialog.user = (title, content) -> { ((BListDropDown) content).getList().setSelectedIndex(1); return 1; };
      mgr.getController().newCommand.invoke();
      // The new device is named after its type.
      assertTrue(s.network.get("OadrVen2a") instanceof BOadrVen2a);
    }
    finally
    {
      BDialog.user = null;
    }
  }

  @Test
  void eventSignalAndIntervalManagersListTheirRowsWithNewAndEditOff() throws Exception
  {
    try (Stn s = new Stn(new BOadrVen2b()))
    {
      BCadrEvent e = new BCadrEvent();
      e.setEventId("E1");
      BCadrSignal sg = new BCadrSignal();
      sg.setSignalName("SIMPLE");
      BCadrInterval iv = new BCadrInterval();
      iv.setPayload(2);
      sg.add("i1", iv);
      e.add("s1", sg);
      // Plain folders are not rows in the event manager; only the signal appears under the event.
      e.add("f", new BFolder());
      s.device.getEvents().add("e1", e);

      BCadrEventManager em = s.open(s.device.getEvents());
      // Each of these managers has New and Edit disabled and offers no types, as checked by off.
      MgrModel m = off(em);
      assertEquals("Type,Name,Links,eventId,eventState,start,duration,optIn,testEvent,program,targets,"
        + "created,ramp,recovery,tolerance,modificationNumber,modificationReason,vtnComment", names(m.getColumns()));
      assertArrayEquals(new BComponent[] { e }, m.getRows());
      assertEquals("E1", cell(m.getColumns(), e, 3));

      BCadrSignalManager sm = s.open(e);
      m = off(sm);
      assertEquals("Name,Type,Links,signalId,signalName,signalType,unit,targets", names(m.getColumns()));
      assertArrayEquals(new BComponent[] { sg }, m.getRows());
      assertEquals("SIMPLE", cell(m.getColumns(), sg, 4));

      BCadrIntervalManager im = s.open(sg);
      m = off(im);
      assertEquals("Name,Type,uid,duration,payload", names(m.getColumns()));
      assertArrayEquals(new BComponent[] { iv }, m.getRows());
      // The integer payload is shown as a double.
      assertEquals("2.0", cell(m.getColumns(), iv, 4));
    }
  }

  /**
   * Asserts that the manager's New and Edit commands carry zero flags and that it offers no new
   * types, then hands back its model for further checks.
   */
  private static MgrModel off(BAbstractManager m)
  {
    assertEquals(0, m.getController().newCommand.getFlags());
    assertEquals(0, m.getController().edit.getFlags());
    assertEquals(0, m.getModel().getNewTypes().length);
    return m.getModel();
  }

  @Test
  void reportManagerMakesStatusReportsAndEditsTheirLoadControlState() throws Exception
  {
    try (Stn s = new Stn(new BOadrVen2b()))
    {
      BComponent reports = ((BOadrVen2b) s.device).getReports();
      BCadrReportManager mgr = s.open(reports);
      MgrController ctl = mgr.getController();
      MgrModel m = mgr.getModel();
      assertNotEquals(0, ctl.newCommand.getFlags());
      assertNotEquals(0, ctl.edit.getFlags());
      MgrTypeInfo[] types = m.getNewTypes();
      assertEquals(BTelemetryStatusReport.TYPE, types[0].getType());
      assertEquals(BTelemetryUsageReport.TYPE, types[1].getType());
      // No dialog is stubbed here; the first type offered, the status report, is created under its
      // type name.
      ctl.newCommand.invoke();
      BTelemetryStatusReport status = (BTelemetryStatusReport) reports.get("TelemetryStatusReport");
      BTelemetryUsageReport usage = new BTelemetryUsageReport();
      // A usage report is added directly so that both kinds appear as rows.
      reports.add("usage", usage);
      assertArrayEquals(new BComponent[] { status, usage }, m.getRows());

      MgrColumn[] cols = m.getColumns();
      assertEquals("Name,Type,Links,source,program,resource,facets,Load Control State,faultCause", names(cols));
      assertEquals("oadrSetPoint", cell(cols, status, 7));
      // The usage report has no load control state, so its column shows a dash.
      assertEquals("-", cell(cols, usage, 7));

      List<BWbEditor[]> dialogs = new ArrayList<>();
      // Editor index 7 matches the Load Control State column. The stub checks the current value,
      // loads a new one and confirms, so the edit writes oadrLevelOffset back to the status
      // report.
      BDialog.user = (title, content) -> {
        BWbEditor[] editors = (BWbEditor[]) content;
        dialogs.add(editors);
        if (editors[7] != null)
        {
          assertEquals(BCadrLoadControlState.oadrSetPoint, editors[7].getCurrentValue());
          editors[7].loadValue(BCadrLoadControlState.oadrLevelOffset, null);
        }
        return 1;
      };
      m.getTable().select(0);
      ctl.edit.invoke();
      assertEquals(BCadrLoadControlState.oadrLevelOffset, status.getLoadControlState());
      m.getTable().select(1);
      ctl.edit.invoke();
      // For the usage report the dialog has no editor in that column, and the edit adds no
      // loadControlState slot.
      assertNull(dialogs.get(1)[7]);
      assertNull(usage.get("loadControlState"));
    }
    finally
    {
      BDialog.user = null;
    }
  }

  @Test
  void shortcutsLinkARowsPartsAndADoubleClickFollowsTheLinkUnderTheMouse() throws Exception
  {
    try (Stn s = new Stn(new BOadrVen2b()))
    {
      BCadrDeviceFolder site = new BCadrDeviceFolder();
      s.network.add("Site", site);
      BCadrDeviceManager mgr = s.open(s.network);
      BMgrTable table = mgr.getModel().getTable();
      // Column 13 is Links, in the column order asserted in the first test.
      Shortcuts sc = (Shortcuts) table.columnIndexToMgrColumn(13);
      String ven = "station:|slot:/Adr/Ven";
      // A device's targets are, in order, the device itself and then its points, events and
      // reports.
      assertEquals(ven + "," + ven + "/points," + ven + "/events," + ven + "/reports", links(sc.getTargets(s.device)));
      assertEquals(Arrays.asList(Shortcuts.magIcn, Shortcuts.defIcon, BImage.make(CadrConstants.icnEvts)),
        icons(sc.getTargets(s.device)).subList(0, 3));

      // A double click at x 50 on the Links cell lands on the third target, the events link, and
      // the shell opens the event manager on it.
      click(mgr, 50, 0, 13);
      assertEquals(ven + "/events", s.shell.getLastHyperlink().toString());
      assertSame(s.device.getEvents(), ((BCadrEventManager) s.shell.get("view")).getCurrentValue());
      // The manager is reopened because following a link replaced the view; a click at x 2 lands
      // on the first target, the device itself.
      click(s.open(s.network), 2, 0, 13);
      assertEquals(ven, s.shell.getLastHyperlink().toString());
      mgr = s.open(s.network);
      BCadrDeviceFolder site2 = new BCadrDeviceFolder();
      s.network.add("Site2", site2);
      // Row 2 is the second device folder, and a click at x 2 follows its own link into a device
      // manager on it.
      click(mgr, 2, 2, 13);
      assertEquals("station:|slot:/Adr/Site2", s.shell.getLastHyperlink().toString());
      assertSame(site2, ((BCadrDeviceManager) s.shell.get("view")).getCurrentValue());
      mgr = s.open(s.network);
      // Neither the click at x 90 on the Links cell nor the one in the Name column navigates, so
      // the last hyperlink stays unchanged.
      click(mgr, 90, 0, 13);
      click(mgr, 30, 0, 0);
      assertEquals("station:|slot:/Adr/Site2", s.shell.getLastHyperlink().toString());

      BCadrEvent e = new BCadrEvent();
      s.device.getEvents().add("e1", e);
      BTelemetryStatusReport rep = new BTelemetryStatusReport();
      ((BOadrVen2b) s.device).getReports().add("r1", rep);
      BNumericPoint p = new BNumericPoint();
      BCadrProxyExt ext = new BCadrProxyExt();
      ext.setSignal(BOrd.make(ven + "/events/e1/s1"));
      p.setProxyExt(ext);
      s.device.getPoints().add("p1", p);
      String sheet = "|view:workbench:PropertySheet";
      // An event offers its property sheet and then itself; a report offers only its property
      // sheet.
      assertEquals(ven + "/events/e1" + sheet + "," + ven + "/events/e1", links(sc.getTargets(e)));
      assertEquals(Arrays.asList(Shortcuts.propIcn, Shortcuts.magIcn), icons(sc.getTargets(e)));
      assertEquals(ven + "/reports/r1" + sheet, links(sc.getTargets(rep)));
      // A point offers itself, the signal ord set on its proxy extension, and the extension, with
      // the signal icon on the middle target.
      assertEquals(ven + "/points/p1," + ven + "/events/e1/s1," + ven + "/points/p1/proxyExt", links(sc.getTargets(p)));
      assertEquals(Arrays.asList(Shortcuts.magIcn, BImage.make(CadrConstants.icnSgl), Shortcuts.defIcon), icons(sc.getTargets(p)));
    }
  }

  private static void click(BAbstractManager mgr, int x, int row, int col)
  {
    // Calls the controller's double-click handler directly, with a mouse event at x, as the table
    // would.
    mgr.getController().cellDoubleClicked(mgr.getModel().getTable(), new BMouseEvent(x), row, col);
  }

  private static String links(Shortcuts.Target[] t)
  {
    // Joins the targets' ords with commas so they can be compared as one string.
    return Arrays.stream(t).map(x -> x.ord.toString()).collect(Collectors.joining(","));
  }

  private static java.util.List<BImage> icons(Shortcuts.Target[] t)
  {
    return Arrays.stream(t).map(x -> x.icon).collect(Collectors.toList());
  }
}
