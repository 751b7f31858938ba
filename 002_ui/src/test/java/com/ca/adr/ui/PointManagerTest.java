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

import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.gx.BImage;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.units.BUnit;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.junit.jupiter.api.Test;

class PointManagerTest
{
  @Test
  void newPointsGetTheProxyAndOptActionsAndDiscoveryFillsTheLearnPane() throws Exception
  {
    try (Stn s = new Stn(new BOadrVen2b()))
    {
      BComponent points = s.device.getPoints();
      BCadrPointManager mgr = s.open(new BCadrPointManager(), points);
      BCadrPointManager.Model m = (BCadrPointManager.Model) mgr.getModel();
      BCadrPointManager.Controller ctl = (BCadrPointManager.Controller) mgr.getController();
      ctl.newCommand.invoke();
      BNumericPoint p = (BNumericPoint) points.get("NumericPoint");
      assertTrue(p.getProxyExt() instanceof BCadrProxyExt);
      assertTrue(p.get("Opt$20Out") instanceof BCadrOptOut);
      assertTrue(p.get("Opt$20In") instanceof BCadrOptIn);
      for (BComponent c : new BComponent[] {
        m.newInstance(MgrTypeInfo.make(BStringPoint.TYPE)), m.newInstance(MgrTypeInfo.make(BEnumPoint.TYPE)) })
      {
        assertTrue(c.get("proxyExt") instanceof BCadrProxyExt);
        assertTrue(c.get("Opt$20In") instanceof BCadrOptIn);
      }
      BComponent folder = m.newInstance(MgrTypeInfo.make(BCadrPointFolder.TYPE));
      assertNull(folder.get("proxyExt"));
      assertNull(folder.get("Opt$20In"));
      points.add("folder", folder);
      assertArrayEquals(new BComponent[] { p, folder }, m.getRows());
      assertEquals("Name,Type,Payload,signalNames,signalTypes,eventId,eventState,testEvent,Links,enabled,programs,"
        + "eventTargets,signalTargets,facets,deviceFacets,Path,signal,faultCause,readValue", names(m.getColumns()));
      assertEquals("*", cell(m.getColumns(), p, 3));
      assertEquals("baja:NumericPoint", cell(m.getColumns(), p, 1));
      assertEquals("0.0 {ok}", cell(m.getColumns(), p, 2));

      discover(mgr);
      CadrPointLearn learn = (CadrPointLearn) mgr.getLearn();
      BCadrPointDiscoveryJob job = (BCadrPointDiscoveryJob) learn.getJob();
      job.doDiscover();
      Stn.await(() -> learn.getRoots() != null);
      Object[] roots = learn.getRoots();
      assertSame(job, learn.getCadrJob());
      assertEquals(24, roots.length);
      MgrColumn[] cols = learn.getColumns();
      assertEquals("Name,signalName,signalType,facets", names(cols));
      assertEquals("Elec Price", cell(cols, roots[1], 0));
      assertEquals("ELECTRICITY_PRICE", cell(cols, roots[1], 1));
      assertEquals("price", cell(cols, roots[1], 2));
      BFacets dollar = BFacets.make("units", BUnit.getUnit("dollar"));
      assertEquals(dollar, cols[3].get(roots[1]));
      assertEquals(BImage.make(CadrConstants.icnPower), learn.getIcon(roots[0]));
      assertEquals(BImage.make(CadrConstants.icnPrice), learn.getIcon(roots[1]));
      assertEquals("Load Dispatch Level", cell(cols, roots[11], 0));
      assertEquals(BImage.make(CadrConstants.icnSgl), learn.getIcon(roots[11]));

      MgrTypeInfo[] types = learn.toTypes(roots[1]);
      assertEquals(BNumericPoint.TYPE, types[0].getType());
      MgrEditRow row = new MgrEditRow(m.newInstance(types[0]), m);
      learn.toRow(roots[1], row);
      assertEquals("Elec$20Price", row.getName());
      assertEquals("ELECTRICITY_PRICE", row.getCell(3).toString());
      assertEquals("price", row.getCell(4).toString());
      assertEquals(dollar, row.getCell(13));
      assertEquals(dollar, row.getCell(14));
      row = new MgrEditRow(m.newInstance(types[0]), m);
      learn.toRow(roots[10], row);
      assertNull(row.getCell(13));

      assertTrue(learn.isExisting(roots[0], p));
      assertFalse(learn.isExisting(roots[1], p));
      assertTrue(learn.isMatchable(roots[1], p));
      BNumericPoint plain = new BNumericPoint();
      assertFalse(learn.isExisting(roots[0], plain));
      assertFalse(learn.isMatchable(roots[0], plain));
      assertFalse(learn.isMatchable(roots[0], folder));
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
      BCadrPointManager mgr = s.open(new BCadrPointManager(), points);
      discover(mgr);
      CadrPointLearn learn = (CadrPointLearn) mgr.getLearn();
      BCadrPointDiscoveryJob job = (BCadrPointDiscoveryJob) learn.getJob();
      job.doDiscover();
      Stn.await(() -> learn.getRoots() != null);

      CadrPointLearn back = (CadrPointLearn) s.open(new BCadrPointManager(), points).getLearn();
      assertSame(job, back.getCadrJob());
      assertSame(learn.getRoots(), back.getRoots());

      BCadrPointManager onFolder = s.open(new BCadrPointManager(), folder);
      assertNull(onFolder.getLearn().getRoots());
      assertNull(((CadrPointLearn) onFolder.getLearn()).getCadrJob());
      discover(onFolder);
      assertTrue(onFolder.getLearn().getJob() instanceof BCadrPointDiscoveryJob);

      BCadrPointManager onEvents = s.open(new BCadrPointManager(), s.device.getEvents());
      discover(onEvents);
      assertNull(onEvents.getLearn().getJob());
    }
  }

  private static void discover(BCadrPointManager mgr) throws Exception
  {
    ((BCadrPointManager.Controller) mgr.getController()).discover.invoke();
  }
}
