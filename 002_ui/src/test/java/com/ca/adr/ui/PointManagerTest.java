/*
 * Drives the point manager through the Stn harness. New creates proxy points with opt actions,
 * discovery fills a learn table from the device, Add and Match copy a discovered row's signal data
 * onto points, and Edit changes event targets through a nested targets dialog. The second test
 * checks that discovery state is kept per opened component. BDialog.user stands in for the user in
 * every dialog and is reset in finally so it cannot leak into other tests.
 */
package com.ca.adr.ui;

import static com.ca.adr.ui.Stn.cell;
import static com.ca.adr.ui.Stn.names;
import static org.junit.jupiter.api.Assertions.*;

import com.ca.adr.BOadrVen2b;
import com.ca.adr.CadrConstants;
import com.ca.adr.point.BCadrOptIn;
import com.ca.adr.point.BCadrOptOut;
import com.ca.adr.point.BCadrPointDiscoveryJob;
import com.ca.adr.point.BCadrPointFolder;
import com.ca.adr.point.BCadrProxyExt;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.gx.BImage;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.Command;
import javax.baja.ui.list.BList;
import javax.baja.units.BUnit;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.junit.jupiter.api.Test;

class PointManagerTest
{
  @Test
  void newPointsGetTheProxyAndOptActionsDiscoveredRowsAreAddedAndMatchedAndTargetsEdited() throws Exception
  {
    try (Stn s = new Stn(new BOadrVen2b()))
    {
      BComponent points = s.device.getPoints();
      BCadrPointManager mgr = s.open(points);
      BCadrPointManager.Model m = (BCadrPointManager.Model) mgr.getModel();
      BCadrPointManager.Controller ctl = (BCadrPointManager.Controller) mgr.getController();
      // The numeric point this New creates gets the proxy extension and both opt actions as slots,
      // whose names carry the space escaped.
      ctl.newCommand.invoke();
      BNumericPoint p = (BNumericPoint) points.get("NumericPoint");
      assertTrue(p.getProxyExt() instanceof BCadrProxyExt);
      assertTrue(p.get("Opt$20Out") instanceof BCadrOptOut);
      assertTrue(p.get("Opt$20In") instanceof BCadrOptIn);
      // pick(1) and pick(2) choose the string and enum point types for the next two New commands.
      pick(1);
      ctl.newCommand.invoke();
      pick(2);
      ctl.newCommand.invoke();
      BStringPoint str = (BStringPoint) points.get("StringPoint");
      BEnumPoint en = (BEnumPoint) points.get("EnumPoint");
      for (BComponent c : new BComponent[] { str, en })
      {
        assertTrue(c.get("proxyExt") instanceof BCadrProxyExt);
        assertTrue(c.get("Opt$20In") instanceof BCadrOptIn);
      }
      // A point folder made by the model gets neither a proxy extension nor opt actions.
      BComponent folder = m.newInstance(MgrTypeInfo.make(BCadrPointFolder.TYPE));
      assertNull(folder.get("proxyExt"));
      assertNull(folder.get("Opt$20In"));
      points.add("folder", folder);
      BNumericPoint plain = new BNumericPoint();
      points.add("plain", plain);
      // Rows follow insertion order and include the plain point added directly.
      assertArrayEquals(new BComponent[] { p, str, en, folder, plain }, m.getRows());
      assertEquals("Name,Type,Payload,signalNames,signalTypes,eventId,eventState,testEvent,Links,enabled,programs,"
        + "eventTargets,signalTargets,facets,deviceFacets,Path,signal,faultCause,readValue", names(m.getColumns()));
      // A new point's signalNames cell shows "*", and its payload column shows the value with its
      // status.
      assertEquals("*", cell(m.getColumns(), p, 3));
      assertEquals("baja:NumericPoint", cell(m.getColumns(), p, 1));
      assertEquals("0.0 {ok}", cell(m.getColumns(), p, 2));

      discover(mgr);
      CadrPointLearn learn = (CadrPointLearn) mgr.getLearn();
      BCadrPointDiscoveryJob job = (BCadrPointDiscoveryJob) learn.getJob();
      // The job is run directly, and the wait covers its result reaching the learn table.
      job.doDiscover();
      Stn.await(() -> learn.getRoots() != null);
      Object[] roots = learn.getRoots();
      assertSame(job, learn.getCadrJob());
      // There are 24 discovered rows; row 1 carries the price signal with dollar facets, and rows
      // show different icons, as checked for rows 0, 1 and 11.
      assertEquals(24, roots.length);
      MgrColumn[] cols = learn.getColumns();
      assertEquals("Name,signalName,signalType,facets", names(cols));
      assertEquals("Elec Price", cell(cols, roots[1], 0));
      assertEquals("ELECTRICITY_PRICE", cell(cols, roots[1], 1));
      assertEquals("price", cell(cols, roots[1], 2));
      BFacets dollar = BFacets.make("units", BUnit.getUnit("dollar"));
      assertEquals(dollar, cols[3].get(roots[1]));
      assertEquals(BImage.make(CadrConstants.icnPower), learn.getRowIcon(0));
      assertEquals(BImage.make(CadrConstants.icnPrice), learn.getRowIcon(1));
      assertEquals("Load Dispatch Level", cell(cols, roots[11], 0));
      assertEquals(BImage.make(CadrConstants.icnSgl), learn.getRowIcon(11));
      // Discovery row 0 is matched to the existing numeric point; row 1 has no existing point.
      assertSame(p, learn.getExisting(0));
      assertNull(learn.getExisting(1));

      List<Object> offered = new ArrayList<>();
      // The stub records the type selected when the Add dialog opens, then picks index 1, which
      // the lines below show is the enum point type.
      BDialog.user = (title, content) -> {
        BList list = ((BListDropDown) content).getList();
        offered.add(list.getSelectedItem());
        list.setSelectedIndex(1);
        return 1;
      };
      // The selection includes discovery rows 1 and 10, and Add creates a point for each, named
      // after the row.
      learn.select(1, 10);
      ctl.add.invoke();
      assertEquals(BNumericPoint.TYPE, ((MgrTypeInfo) offered.get(0)).getType());
      BEnumPoint price = (BEnumPoint) points.get("Elec$20Price");
      assertEquals("ELECTRICITY_PRICE", ext(price).getSignalNames());
      assertEquals("price", ext(price).getSignalTypes());
      // The row's facets go both to the point and to the extension's device facets; row 10 has
      // none, so its point keeps BFacets.NULL.
      assertEquals(dollar, price.getFacets());
      assertEquals(dollar, ext(price).getDeviceFacets());
      BControlPoint noFacets = (BControlPoint) points.get(((BComponent) roots[10]).getName());
      assertEquals(BFacets.NULL, noFacets.getFacets());

      // With discovery row 1 selected, Match runs on the folder, the plain point and the numeric
      // point in turn. Only the numeric point takes the signal data, and it stays the same object
      // under the same name.
      learn.select(1);
      for (int row : new int[] { 3, 4, 0 })
      {
        m.getTable().select(row);
        ctl.match.invoke();
      }
      assertFalse(plain.getProxyExt() instanceof BCadrProxyExt);
      assertEquals(BFacets.NULL, plain.getFacets());
      assertNull(folder.get("signalNames"));
      assertEquals("ELECTRICITY_PRICE", ext(p).getSignalNames());
      assertEquals("price", ext(p).getSignalTypes());
      assertSame(p, points.get("NumericPoint"));

      // Editor 11 of the Edit dialog is the eventTargets column. Pressing the second button of its
      // field editor brings up a dialog holding the targets editor, whose Add button this same
      // stub then presses, giving groupID=*.
      BDialog.user = (title, content) -> {
        if (title.equals("Edit"))
        {
          BCadrTargetsFE fe = (BCadrTargetsFE) ((BWbEditor[]) content)[11];
          press(((BButton) ((BComponent) fe.get("content")).getChildComponents()[1]).getCommand());
        }
        else
          press(((BCadrTargetsEditor) content).butAdd.getCommand());
        return 1;
      };
      m.getTable().select(0);
      ctl.edit.invoke();
      assertEquals("groupID=*", ext(p).getEventTargets().toString(null));
    }
    finally
    {
      BDialog.user = null;
    }
  }

  @Test
  void learnStateComesBackOnlyToTheSameComponentAndDiscoverNeedsTheAction() throws Exception
  {
    try (Stn s = new Stn(new BOadrVen2b()))
    {
      BComponent points = s.device.getPoints();
      BCadrPointFolder folder = new BCadrPointFolder();
      points.add("folder", folder);
      BCadrPointManager mgr = s.open(points);
      discover(mgr);
      CadrPointLearn learn = (CadrPointLearn) mgr.getLearn();
      BCadrPointDiscoveryJob job = (BCadrPointDiscoveryJob) learn.getJob();
      job.doDiscover();
      Stn.await(() -> learn.getRoots() != null);

      // Reopening the manager on the same points component brings back the same job and roots.
      CadrPointLearn back = (CadrPointLearn) s.<BCadrPointManager>open(points).getLearn();
      assertSame(job, back.getCadrJob());
      assertSame(learn.getRoots(), back.getRoots());

      // A manager on the folder starts with no roots and no job, and discover there makes a new
      // discovery job.
      BCadrPointManager onFolder = s.open(folder);
      assertNull(onFolder.getLearn().getRoots());
      assertNull(((CadrPointLearn) onFolder.getLearn()).getCadrJob());
      discover(onFolder);
      assertTrue(onFolder.getLearn().getJob() instanceof BCadrPointDiscoveryJob);

      // On the events component, discover leaves no job.
      BCadrPointManager onEvents = s.open(new BCadrPointManager(), s.device.getEvents());
      discover(onEvents);
      assertNull(onEvents.getLearn().getJob());
    }
  }

  /** The user picks the type at that index in the next New or Add dialog. */
  private static void pick(int index)
  {
    BDialog.user = (title, content) -> {
      ((BListDropDown) content).getList().setSelectedIndex(index);
      return 1;
    };
  }

  /**
   * Rethrows any exception from the command as unchecked, so the dialog stubs can call it.
   */
  private static void press(Command c)
  {
    try
    {
      c.invoke();
    }
    catch (Exception x)
    {
      throw new IllegalStateException(x);
    }
  }

  private static BCadrProxyExt ext(BControlPoint p)
  {
    return (BCadrProxyExt) p.getProxyExt();
  }

  /**
   * Invokes the controller's discover command, which the tests run before reading the learn
   * table's job.
   */
  private static void discover(BCadrPointManager mgr) throws Exception
  {
    ((BCadrPointManager.Controller) mgr.getController()).discover.invoke();
  }
}
